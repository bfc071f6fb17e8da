/*
 * Shows three push-notification switches (master on/off, exception alerts, daily report), loads
 * their values from the server at start, and sends each user toggle back through GoodweAPIs for
 * Constants.userId. Each switch's last confirmed state is kept in a "1"/"0" string field. A
 * successful reply flips that field and updates the switch, and a refused reply puts the switch
 * back to the field's value. The isSetting flag is raised around every request and every
 * setChecked call made by the code, so onCheckedChanged ignores changes the code makes itself.
 * Failed requests and unparsable replies go to netWorkError, which redraws all three switches from
 * the stored fields.
 */
package com.drarivel.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设置类
 */
public class PushSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Hidden while push is off, and shown when a toggle turns push on.
     */
    private LinearLayout pushSetLayout;
    private SwitchCompat switchOnOff;
    private SwitchCompat switchErrorReport;
    private SwitchCompat switchDayReport;

    /**
     * Last known state of each switch. "1" means on and any other string is treated as off. They
     * start at "0", so a netWorkError before a successful load shows every switch off.
     */
    private String pushState = "0";
    private String exceptionState = "0";
    private String dayReportState = "0";
    /**
     * True while a request is pending or the code itself is calling setChecked. onCheckedChanged
     * drops every change while it is set, so programmatic updates are not sent to the server as
     * user toggles.
     */
    private boolean isSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        // Listeners are attached before the first load, which is why getPushSetting raises
        // isSetting before its callback sets the switches.
        initViews();
        getPushSetting();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pushSetLayout = (LinearLayout) findViewById(R.id.layout_push_detail_set);
        switchOnOff = (SwitchCompat) findViewById(R.id.switch_push_onoff);
        switchErrorReport = (SwitchCompat) findViewById(R.id.switch_push_error);
        switchDayReport = (SwitchCompat) findViewById(R.id.switch_push_dayreport);

        switchOnOff.setOnCheckedChangeListener(this);
        switchErrorReport.setOnCheckedChangeListener(this);
        switchDayReport.setOnCheckedChangeListener(this);
    }

    /**
     * 获取推送状态
     */
    private void getPushSetting() {
        // Raised before the request so that the setChecked calls in the callback do not loop back
        // through onCheckedChanged into setter requests.
        isSetting = true;
        GoodweAPIs.getPushSettings(Constants.userId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Result "0" means success here and in every setter below. The three Receive*
                    // values are copied as they are, so ReceivePushInfo "1" with
                    // ReceivePushExceptionInfo "0" leaves the master switch on and exceptions off.
                    if (jo.getString("Result").equals("0")) {
                        pushState = jo.getString("ReceivePushInfo");
                        exceptionState = jo.getString("ReceivePushExceptionInfo");
                        dayReportState = jo.getString("ReceivePushDailyReportInfo");
                        //设置   开关 状态
                        if (pushState.equals("1")) {
                            switchOnOff.setChecked(true);
                        } else {
                            switchOnOff.setChecked(false);
                            // Only the off branch touches the detail layout here. When push is on,
                            // the layout keeps its current visibility.
                            pushSetLayout.setVisibility(View.GONE);
                        }

                        if (exceptionState.equals("1")) {
                            switchErrorReport.setChecked(true);
                        } else {
                            switchErrorReport.setChecked(false);
                        }

                        if (dayReportState.equals("1")) {
                            switchDayReport.setChecked(true);
                        } else {
                            switchDayReport.setChecked(false);
                        }

                        // Cleared only after all three setChecked calls, because each one can fire
                        // onCheckedChanged synchronously and must still find the flag set.
                        isSetting = false;
                    } else {
                        //不能获取到状态信息，依然根据之前得到的结果更新
                        netWorkError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks one of the keys, ends here, and the
                    // switches are redrawn from the old fields.
                    netWorkError();
                }
            }

            @Override
            public void onFailed(String error) {
                netWorkError();
            }
        });
    }

    /**
     * 联网失败，丢失了之前setting的状态消息
     * 复原状态
     */
    private void netWorkError() {
        // Undoes a toggle the user made before the request failed. For example, with pushState
        // "0", a failed enable sets the master switch back off and hides the details.
        if (pushState.equals("1")) {
            switchOnOff.setChecked(true);
            pushSetLayout.setVisibility(View.VISIBLE);
        } else {
            switchOnOff.setChecked(false);
            pushSetLayout.setVisibility(View.GONE);
        }
        if (exceptionState.equals("1")) {
            switchErrorReport.setChecked(true);
        } else {
            switchErrorReport.setChecked(false);
        }
        if (dayReportState.equals("1")) {
            switchDayReport.setChecked(true);
        } else {
            switchDayReport.setChecked(false);
        }

        // As on success, the flag is released only after the redraw, so the reverting setChecked
        // calls are not resent.
        isSetting = false;
    }

    /**
     * 设置是否推送
     *
     * @param onOff
     */
    private void setPushOnOff(final String onOff) {
        // onOff is sent but not read again. The new state is found by flipping pushState, which
        // still holds the state from before the user's toggle.
        isSetting = true;
        GoodweAPIs.setReceivePush(Constants.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Worked case: pushState is "0", the user switches on, and onOff is "1". On
                    // success the else branch sets pushState to "1", shows the details and reloads
                    // them.
                    if (jo.getString("Result").equals("0")) {
                        if (pushState.equals("1")) {
                            switchOnOff.setChecked(false);
                            pushState = "0";
                            isSetting = false;
                            pushSetLayout.setVisibility(View.GONE);
                        } else {
                            switchOnOff.setChecked(true);
                            pushState = "1";
                            isSetting = false;
                            // getPushSetting raises isSetting again right after it was cleared
                            // here. Its reply also redraws the exception and daily-report
                            // switches.
                            getPushSetting();//开启推送后刷新详细设置
                            pushSetLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Server refused, so the switch goes back to its old state while isSetting
                        // is still true, and the revert is not resent.
                        if (pushState.equals("1")) {
                            switchOnOff.setChecked(true);
                            pushSetLayout.setVisibility(View.VISIBLE);
                            isSetting = false;
                        } else {
                            switchOnOff.setChecked(false);
                            isSetting = false;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    netWorkError();
                }
            }

            @Override
            public void onFailed(String error) {
                netWorkError();
            }
        });
    }

    /**
     * 设置电站异常信息通知
     *
     * @param onOff
     */
    private void setPushException(final String onOff) {
        // Same flow as setPushOnOff but for exceptionState and switchErrorReport, without touching
        // the detail layout or reloading.
        isSetting = true;
        GoodweAPIs.setReceiveException(Constants.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("Result").equals("0")) {
                        // Flipped from the old value: "1" becomes "0" with the switch unchecked,
                        // and "0" becomes "1" with it checked.
                        if (exceptionState.equals("1")) {
                            switchErrorReport.setChecked(false);
                            exceptionState = "0";
                            isSetting = false;
                        } else {
                            switchErrorReport.setChecked(true);
                            exceptionState = "1";
                            isSetting = false;
                        }
                    } else {
                        if (exceptionState.equals("1")) {
                            switchErrorReport.setChecked(true);
                            isSetting = false;
                        } else {
                            switchErrorReport.setChecked(false);
                            isSetting = false;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad reply here resets all three switches, not only this one.
                    netWorkError();
                }
            }

            @Override
            public void onFailed(String error) {
                netWorkError();
            }
        });
    }

    /**
     * 设置电站日报推送
     * @param onOff
     */
    private void setPushDailyReport(final String onOff) {
        // Same pattern again, for dayReportState and switchDayReport.
        isSetting = true;
        GoodweAPIs.setReceiveDailyReport(Constants.userId, onOff, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("Result").equals("0")) {
                        if (dayReportState.equals("1")) {
                            switchDayReport.setChecked(false);
                            dayReportState = "0";
                            isSetting = false;
                        } else {
                            switchDayReport.setChecked(true);
                            dayReportState = "1";
                            isSetting = false;
                        }
                    } else {
                        if (dayReportState.equals("1")) {
                            switchDayReport.setChecked(true);
                            isSetting = false;
                        } else {
                            switchDayReport.setChecked(false);
                            isSetting = false;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    netWorkError();
                }
            }

            @Override
            public void onFailed(String error) {
                netWorkError();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen. Other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles that arrive while a request is pending are not sent to the server.
        if (!isSetting) {
            switch (buttonView.getId()) {
                case R.id.switch_push_onoff:
                    // isChecked maps to the "1"/"0" strings used by the state fields and the
                    // server.
                    setPushOnOff(isChecked ? "1" : "0");
                    break;
                case R.id.switch_push_error:
                    setPushException(isChecked ? "1" : "0");
                    break;
                case R.id.switch_push_dayreport:
                    setPushDailyReport(isChecked ? "1" : "0");
                    break;
            }
        }
    }
}
