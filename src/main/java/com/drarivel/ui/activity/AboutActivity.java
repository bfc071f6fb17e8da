/*
 * Shows the app version and offers store rating and an update check. checkVersion asks the server
 * for the newest version code and compares it with currentVersionCode, which getVersion fills in
 * during onCreate. If the server's code is newer, a dialog enqueues an APK download through
 * DownloadManager and stores its id. CompleteReceiver is registered in onCreate and unregistered
 * in onDestroy. It waits for that id to finish successfully, then installs the file only if it is
 * a non-empty file whose package name and signatures match the installed app.
 */
package com.drarivel.ui.activity;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.utils.DownloadManagerPro;
import com.drarivel.utils.GoodweAPIs;
import com.drarivel.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/**
 * 
 * App About
 * 
 */
public class AboutActivity extends AppCompatActivity {

	/**
	 * Download source; the file is saved as DOWNLOAD_FILE_NAME in the public Downloads folder,
	 * which apkFilePath points to.
	 */
	private static final String APK_URL = GoodweAPIs.HOST + "/files/ExampleApp.apk";
	private static final String DOWNLOAD_FILE_NAME = "ExampleApp.apk";
	private static final String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS;
	private static final String APPNAME = "ExampleApp";
	private static final String KEY_NAME_DOWNLOAD_ID = "downloadId";

	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;
	private CompleteReceiver completeReceiver;
	private TextView tvVersion;
	private int currentVersionCode = 0;
	private int newVersionCode = 0;
	private String newVersionName = "";
	private String newVersionInfo = "";
	/**
	 * Zero until a download is enqueued; the receiver ignores completions whose id differs, so
	 * other downloads do not trigger an install.
	 */
	private long downloadId = 0;
	private static final int MSG_QUERY_NEED_UPDATE = 0;
	private static final int MSG_QUERY_NOT_NEED_UPDATE = 1;
	/**
	 * Built when the activity object is created; it must match the destination set in
	 * showUpdateDialog, because the receiver installs from this path.
	 */
	String apkFilePath = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME).getAbsolutePath()
			+ File.separator + DOWNLOAD_FILE_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tvVersion = (TextView) findViewById(R.id.textView_version);
		// getVersion also sets currentVersionCode, which checkVersion compares against, so it must
		// run first.
		tvVersion.setText(getVersion());

		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		downloadManagerPro = new DownloadManagerPro(downloadManager);
		completeReceiver = new CompleteReceiver();

		// Registered for the activity's lifetime and removed in onDestroy, so a download that
		// finishes after the activity is gone is not installed.
		registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_about_rating:
			goForRating();
			break;
		case R.id.layout_about_checkupdate:
			checkVersion();
			break;
		default:
			break;
		}
	}

	/**
	 * Rate this App
	 */
	private void goForRating() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// Without a store app, the ActivityNotFoundException is swallowed and nothing happens.
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Check for Updates
	 */
	private void checkVersion() {
		GoodweAPIs.getNewVersion(APPNAME, new DataReceiveListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// If parsing fails, newVersionCode keeps its last value (0 at first), so the
					// check reports the latest version unless an earlier check found a newer one.
					newVersionCode = jo.getInt("VersionCode");
					newVersionName = jo.getString("VersionName");
					newVersionInfo = jo.getString("VersionInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Example: with installed code 12, a server code of 13 shows the dialog, while 12
				// or less shows the up-to-date toast.
				if (newVersionCode > currentVersionCode) {
					showUpdateDialog();
				} else {
					ToastUtils.showShort(R.string.about_check_latest);
				}
			}

			@Override
			public void onFailed(String error) {
				ToastUtils.showShort(R.string.toast_net_error);
			}
		});
	}

	/**
	 * Get Current Version
	 */
	public String getVersion() {
		String version;
		try {
			String pkName = this.getPackageName();
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(pkName, 0);
			String versionName = packageInfo.versionName;
			// On failure the code stays 0 and the label reads "NA".
			currentVersionCode = packageInfo.versionCode;
			version = "ExampleApp v" + versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "NA";
		}
		return version;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (completeDownloadId == downloadId) {
				// downloadManagerPro reports the status for the id; any status other than
				// successful means no install.
				if(downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
					install(context, apkFilePath);
				}

			}
		}

	}

	/**
	 * Returns false without launching anything when the file is missing, empty or not a regular
	 * file, or when it fails the signature check.
	 */
	private static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if (file == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
			return false;
		}
		if (!hasSameSignature(context, filePath)) {
			return false;
		}
		i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		// The context here is the receiver's, which need not be an Activity, so the start needs a
		// new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}

	private static boolean hasSameSignature(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		try {
			// An unreadable archive, a different package name or a missing signature list each
			// reject the file.
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number of signatures in the same order, each equal by
			// content.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.about_found_new_version));
		builder.setMessage("v" + newVersionName + "\n" + newVersionInfo);

		builder.setPositiveButton(getString(R.string.about_download_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				File path = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
				if (!path.exists() || !path.isDirectory())
					path.mkdirs();

				// An old file is deleted first so the new download is written to apkFilePath.
				if (new File(apkFilePath).exists()) {
					new File(apkFilePath).delete();
				}

				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APK_URL));
				request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);
				request.setTitle("Downloading");
				request.setDescription("EzViewer v" + newVersionName);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setVisibleInDownloadsUi(false);
				request.setMimeType("application/vnd.android.package-archive");

				// CompleteReceiver waits for the returned id; a second download replaces it, so
				// only the latest one is installed.
				downloadId = downloadManager.enqueue(request);
				Toast.makeText(AboutActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();

			}
		});

		// No action besides the dialog closing.
		builder.setNegativeButton(getString(R.string.about_download_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(completeReceiver);
	}
}
