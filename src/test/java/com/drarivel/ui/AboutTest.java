/*
 * Drives AboutActivity through clicks and checks the intents, dialogs, toasts and download
 * requests that result. The update test follows one path from start to end. The check-update tap
 * leads to a version dialog, and its positive button enqueues a download whose id the activity
 * keeps in a private field. The test then does the download manager's job: it fetches the file,
 * marks the request successful and broadcasts completion. It broadcasts twice, expecting no
 * installer when the archive's signature differs from the installed package's and an installer
 * intent when it matches.
 */
package com.drarivel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.Servers;
import com.drarivel.ui.activity.AboutActivity;
import com.drarivel.utils.GoodweAPIs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        Servers.portal();
    }

    @Test
    public void ratingOpensTheStorePage() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // The rating row starts a view intent whose data is the market URI for the app's own
        // package.
        activity.findViewById(R.id.layout_about_rating).performClick();
        assertEquals("market://details?id=com.drarivel", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        activity.findViewById(R.id.layout_about_checkupdate).performClick();
        // The check answers asynchronously, so the dialog is waited for rather than read right
        // after the click.
        Servers.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("v1.1\nFaster station list", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button posted, so the enqueued request exists
        // before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        // Reads the activity's private downloadId field, so renaming that field breaks this test;
        // the id is the key for the request lookup and the completion broadcast's extra.
        long id = ReflectionHelpers.getField(activity, "downloadId");
        assertEquals(GoodweAPIs.HOST + "/files/ExampleApp.apk", shadowOf(shadow.getRequest(id)).getUri().toString());

        // The host's part: the served file goes where the request says, and the download is complete.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        // The request's destination matters: the archive info below is registered for this path
        // and the install intent must name it.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Robolectric can't read an archive's signer: the download's is declared instead.
        PackageManager pm = activity.getPackageManager();
        // The same array is later put on the archive, so the matching case compares identical
        // signatures.
        Signature[] signatures = {new Signature("0a0b0c")};
        shadowOf(pm).getInternalMutablePackageInfo("com.drarivel").signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.drarivel";
        archive.signatures = new Signature[]{new Signature("0d0e0f")};
        // Archive info is keyed by file path, the same path the completed download was written to.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        activity.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        // The installer is looked for among activities started through the application, where the
        // matching case finds it below.
        assertNull("another signature is not installed", shadowOf(activity.getApplication()).getNextStartedActivity());

        // Signed like the installed app: the app hands the downloaded file to the installer.
        archive.signatures = signatures;
        // The completion intent is sent again unchanged; only the archive's signatures differ from
        // the first broadcast.
        activity.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("file://" + apk.getPath(), install.getData().toString());
        // The installer gets a file URI for the exact path and the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void sameVersionSaysItIsTheLatest() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // This is set before the activity is created, so the check compares the server's version
        // against code 2.
        shadowOf(pm).getInternalMutablePackageInfo("com.drarivel").versionCode = 2;
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        activity.findViewById(R.id.layout_about_checkupdate).performClick();
        Servers.waitFor(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
        // A latest-version answer shows only the toast, never the update dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
