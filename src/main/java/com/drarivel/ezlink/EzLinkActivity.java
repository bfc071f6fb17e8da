/*
 * Screen that starts and stops an EzLinkManager run to find Wi-Fi modules. The user enters the
 * joined network's name and a password, and a single button toggles the run. The manager reports
 * through an EzLinkListener. Each module found is appended to the list shown through
 * ModuleListAdapter, and completion or timeout restores the button label and hides the progress
 * bar. The menu opens the access-point setup screen, and destroying this screen stops any run.
 */
package com.drarivel.ezlink;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.drarivel.R;
import com.drarivel.adapter.ModuleListAdapter;
import com.drarivel.bean.WiFiModuleItem;
import com.drarivel.listener.EzLinkListener;
import com.drarivel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EzLinkActivity extends AppCompatActivity {

    private EzLinkManager mEzLinkManager;
    private TextInputLayout ssidTextInput;
    private TextInputLayout passwordTextInput;

    private ProgressBar mProgressBar;
    private ListView mListView;
    private Button mButton;
    private ModuleListAdapter mAdapter;
    private List<WiFiModuleItem> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_link);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar=findViewById(R.id.progressBar_ezconfig);
        ssidTextInput = findViewById(R.id.wifiSSIDInputLayout);
        passwordTextInput = findViewById(R.id.wifiPasswordInputLayout);
        mListView=findViewById(R.id.listView_wifimodeul);
        mButton=findViewById(R.id.button_ezlink_start);

        list=new ArrayList<WiFiModuleItem>();
        mAdapter=new ModuleListAdapter(this,list);
        mListView.setAdapter(mAdapter);
        mEzLinkManager = new EzLinkManager(this);
        mEzLinkManager.setListener(new EzLinkListener() {
            @Override
            public void onStart() {
                // A new run lists afresh, as the manager's own list is cleared for it.
                list.clear();
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(List<WiFiModuleItem> list) {
                mButton.setText(R.string.button_ezconfig_start);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(WiFiModuleItem item) {
                // Each success appends one module and refreshes the adapter. These calls touch
                // views directly, so they depend on the manager invoking them on the main thread.
                list.add(item);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTimeOut() {
                ToastUtils.showShort(R.string.toast_ezconfig_timeout);
                mButton.setText(R.string.button_ezconfig_start);
                mProgressBar.setVisibility(View.GONE);
            }
        });



        // The SSID field is filled in only when the active network is Wi-Fi. Otherwise it stays
        // empty and a toast tells the user.
        if (isWiFiConnected()){
            ssidTextInput.getEditText().setText(mEzLinkManager.getLinkedSSID());
        }else {
            ToastUtils.showShort(R.string.toast_ezconfig_no_wifi);
        }
    }


    public void onClick(View v) {
        // isStart decides what the button does. The label is switched straight away rather than
        // waiting for a listener call.
        if (mEzLinkManager.isStart){
            mEzLinkManager.stop();
            mButton.setText(R.string.button_ezconfig_start);
        }else {
            mEzLinkManager.start(ssidTextInput.getEditText().getEditableText().toString(),
                    passwordTextInput.getEditText().getEditableText().toString());
            mButton.setText(R.string.button_ezconfig_stop);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            finish();
            return true;
        }else {
            // The AP mode item opens the access-point screen and then still falls through to the
            // superclass, whose result is returned.
            if (id == R.id.action_ap_mode) {
                startActivity(new Intent(this,APLinkActivity.class));
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEzLinkManager!=null){
            // Stops any run so the manager does not keep working or calling this screen's listener
            // after the screen is gone.
            mEzLinkManager.stop();
        }
    }

    /**
     * True only when there is an active network and its type is Wi-Fi; mobile data or no
     * connection gives false.
     */
    private boolean isWiFiConnected(){
        ConnectivityManager cm=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=cm.getActiveNetworkInfo();
        return (info!=null&&info.getType()==ConnectivityManager.TYPE_WIFI);
    }
}
