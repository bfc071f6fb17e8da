/*
 * Screen for setting up a Wi-Fi module while the phone is joined to the module's own access point.
 * From here the user can send the module a network name and password, browse the networks the
 * module sees, or post a reset. Each button reads the text fields and passes the values to an
 * APLinkManager, which does the work on background threads and reports back through an
 * APLinkListener. Every callback that shows something is moved onto the main thread with
 * runOnUiThread. onResume refreshes the connection status each time the screen returns. It allows
 * configuration only while the module's network is joined, and otherwise starts a scan for modules
 * on the current network, whose results fill the list.
 */
package com.drarivel.ezlink;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.R;
import com.drarivel.adapter.ModuleListAdapter;
import com.drarivel.bean.WiFiModuleItem;
import com.drarivel.listener.APLinkListener;
import com.drarivel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class APLinkActivity extends AppCompatActivity {
    private APLinkManager mApManager;
    private TextInputLayout apAccountInput;
    private TextInputLayout apPasswordInput;
    private TextInputLayout ssidTextInput;
    private TextInputLayout passwordTextInput;
    private TextView apStatusTextView;

    private ListView mListView;
    private Button mButton,resetButton;
    private ModuleListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. It is only changed on the UI thread, each time followed
     * by notifyDataSetChanged, which keeps the ListView in step with it.
     */
    private List<WiFiModuleItem> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aplink);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apStatusTextView = findViewById(R.id.textView_ap_connect_status);
        apAccountInput = findViewById(R.id.apAccountInputLayout);
        apPasswordInput = findViewById(R.id.apPasswordInputLayout);
        ssidTextInput = findViewById(R.id.wifiSSIDInputLayout);
        passwordTextInput = findViewById(R.id.wifiPasswordInputLayout);

        mListView=findViewById(R.id.listView_wifimodeul);
        mButton=findViewById(R.id.button_ezlink_start);
        resetButton=findViewById(R.id.button_ezlink_reset);
        list=new ArrayList<WiFiModuleItem>();
        mAdapter=new ModuleListAdapter(this,list);
        mListView.setAdapter(mAdapter);

        mApManager=new APLinkManager(this);
        // Both credential fields start as admin, the login the manager sends as HTTP basic
        // authentication unless the user edits it.
        apAccountInput.getEditText().setText("admin");
        apPasswordInput.getEditText().setText("admin");
          mApManager.setListener(new APLinkListener() {
              // The start callbacks and onStop do nothing on this screen; results arrive only
              // through the success, error, network list and scan callbacks.
              @Override
              public void onStartForReset() {

              }

              @Override
              public void onSuccessForReset() {
                // These callbacks come from the manager's worker threads, and Toasts and views
                // must be used on the main thread, so each one posts its work with runOnUiThread.
                APLinkActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(R.string.toast_apreset_success);
                    }
                });
              }

              @Override
              public void onErrorForReset(String msg) {
                APLinkActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // msg is the manager's error text, for example ERROR: followed by the
                        // exception's text, and it is shown as it is.
                        ToastUtils.showShort(msg);
                    }
                });
              }

              @Override
              public void onStart() {
                }

                @Override
                public void onStop() {

                }

                @Override
                public void onSuccess() {
                    APLinkActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(R.string.toast_apconfig_success);
                        }
                    });
                }

                @Override
                public void onNetworkList(final ArrayList<String> ssids) {
                    APLinkActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty list means the module's page yielded no network names,
                                // so a toast is shown in place of the chooser.
                                if (ssids.size()>0){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(APLinkActivity.this);
                                    builder.setTitle(R.string.title_apconfig_choose_wifi);
                                    // setItems needs an array. networks is final so the click
                                    // handler can map the chosen index back to a name: which = 1
                                    // picks the second name and writes it into the SSID field.
                                    final String[] networks = new String[ssids.size()];
                                    for (int n=0;n<ssids.size();n++){
                                        networks[n] = ssids.get(n);
                                    }
                                    builder.setItems(networks, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ssidTextInput.getEditText().setText(networks[which]);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }else {
                                    ToastUtils.showShort(R.string.toast_apconfig_get_network_fail);
                                }
                            }
                        });
                }

                @Override
                public void onScanDevice(final List<WiFiModuleItem> listItem) {
                    // The result is copied here on the worker thread, and the shared list is
                    // changed on the UI thread together with the adapter's notification.
                    final List<WiFiModuleItem> items = new ArrayList<WiFiModuleItem>(listItem);
                    APLinkActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list.clear();
                            for (WiFiModuleItem item:items){
                                list.add(item);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onError(final String msg) {
                    APLinkActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(msg);
                            }
                        });
                }
            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mApManager!=null){
            // getAPstatus must run before isAPconnected. It re-reads the Wi-Fi state and sets the
            // connected flag and module address that isAPconnected and every later request depend
            // on.
            apStatusTextView.setText(mApManager.getAPstatus());
            if (mApManager.isAPconnected()){
                apStatusTextView.setTextColor(getResources().getColor(R.color.colorGrenn));
                mButton.setEnabled(true);
            }else{
                apStatusTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Without the module's network the start button stays disabled. A broadcast scan
                // then looks for modules already on the current network, and its results arrive
                // through onScanDevice.
                mButton.setEnabled(false);
                mApManager.startScanDevice();
            }
        }
    }

    /**
     * Handles the start button. Any other view routed here takes the else branch, which starts a
     * network browse with the current credentials.
     */
    public void onClick(View v) {
        if (v.getId()==R.id.button_ezlink_start){ //配置
            String name = apAccountInput.getEditText().getEditableText().toString();
            String password = apPasswordInput.getEditText().getEditableText().toString();
            String ssid = ssidTextInput.getEditText().getEditableText().toString();
            String wifiPassowrd = passwordTextInput.getEditText().getEditableText().toString();

            // Account, password and SSID must not be empty, but the Wi-Fi password may be, and an
            // empty one is passed on unchanged.
            if (name.length() == 0 || password.length() == 0 || ssid.length()==0) {
                ToastUtils.showShort(R.string.toast_apconfig_ssid_no_empty);
            }else {
                mApManager.start(name,password,ssid,wifiPassowrd);
            }
        }else {   //浏览
            String name = apAccountInput.getEditText().getEditableText().toString();
            String password = apPasswordInput.getEditText().getEditableText().toString();
            mApManager.startScanNetwork(name,password);
        }
    }

    /**
     * Reads only the two credential fields and asks the manager to post its finish command. The
     * outcome comes back through onSuccessForReset or onErrorForReset.
     */
    public void onClickReset(View v) {  //重置
        String name = apAccountInput.getEditText().getEditableText().toString();
        String password = apPasswordInput.getEditText().getEditableText().toString();
        mApManager.startForReset(name,password);
    }
}
