/*
 * Obtains a device code and submits it to one of three server calls, chosen by the "mode" intent
 * extra: quick registration, creating a station for Constants.userId, or adding the device to
 * Constants.stationId. On start it opens ScanerActivity straight away and starts LocationService,
 * which onDestroy stops. A scanned 22-character code is sent at once. A 16-character scan only
 * fills the SN field and waits for a 6-character check code and a submit. On a "0" Result the
 * activity finishes with RESULT_OK and the code in the "code" extra, which StationActivity reads.
 */
package com.drarivel.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.drarivel.R;
import com.drarivel.listener.DataReceiveListener;
import com.drarivel.service.LocationService;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;
import com.drarivel.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描设备二维码，用于注册、创建电站、在电站中添加设备（共用）
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Pairs the scanner launch with its result in onActivityResult.
     */
    private static final int SCAN_REQUEST = 10;

    //注册模式，快速注册MODE_QUICK_REGISTER；创建电站MODE_CREATE_STATION；创建电站中添加设备MODE_ADD_DEVICE
    private static final int MODE_QUICK_REGISTER =0;
    /**
     * This value must stay 1 and MODE_ADD_DEVICE must stay 2. Callers pass the int through the
     * "mode" extra; StationActivity, for example, sends Constants.MODE_ADD_DEVICE.
     */
    private static final int MODE_CREATE_STATION =1;
    private static final int MODE_ADD_DEVICE =2;

    /**
     * Read once from the "mode" extra in onCreate. When the extra is missing, quick registration
     * is kept.
     */
    private int mode = MODE_QUICK_REGISTER;

    private EditText etSN;
    private EditText etCheckCode;

    /**
     * 22 characters whenever it is sent: either a full scan, or the 16-character SN joined to the
     * 6-character check code.
     */
    private String barCode;

    private ProgressDialog mProgressDialg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mode = getIntent().getIntExtra("mode",MODE_QUICK_REGISTER);

        etSN = (EditText) findViewById(R.id.editText_register_sn);
        etCheckCode = (EditText) findViewById(R.id.editText_register_checkcode);

        // The scanner opens before the user can use this form, and the form is filled from its
        // result.
        startActivityForResult(new Intent(this, ScanerActivity.class), SCAN_REQUEST);

        startService(new Intent(this, LocationService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST){
            // A scanner result without data closes this screen as well.
            if (data != null){
                String code = data.getStringExtra("code");
                //攝像頭掃到的是16位的SN號碼
                if (code.length() == 16){
                    etSN.setText(code);
                }else if (code.length() == 22){
                    // A 22-character code already includes the check code, so it is submitted
                    // without the form. Other lengths are ignored.
                    barCode = code;
                    startTask();
                }
            }else {
                finish();
            }
        }
    }

    /**
     * 提交注册信息
     * @param v
     */
    public void onSubmit(View v) {
        // Both fields are trimmed before each check. An empty field shows a toast. A 16-character
        // SN plus a 6-character code such as "123456" gives a 22-character barCode. Any other
        // lengths show the format toast.
        if (etSN.getEditableText().toString().trim().length() == 0 || etCheckCode.getEditableText().toString().trim().length() == 0){
            ToastUtils.showShort("SN 或 Check Code 不能为空");
        }else if (etSN.getEditableText().toString().trim().length() == 16 && etCheckCode.getEditableText().toString().trim().length() == 6){
            barCode = etSN.getEditableText().toString().trim() + etCheckCode.getEditableText().toString().trim();
            startTask();
        }else {
            ToastUtils.showShort("SN 或 Check Code 格式不正确");
        }
    }

    private void startTask() {
        // The dialog is dismissed by whichever callback of the chosen request runs.
        mProgressDialg = ProgressDialog.show(this,"","请稍后......");
        // Mode values 0, 1 and 2 pick the three server calls below.
        switch (mode) {
            case MODE_QUICK_REGISTER://快速注册
                quickRegister();
                break;
            case MODE_CREATE_STATION://创建电站
                createStation();
                break;
            case MODE_ADD_DEVICE://电站添加设备
                addDevice();
                break;
        }
    }

    /**
     * 注册逆变器
     */
    private void quickRegister() {
        GoodweAPIs.quickRegister(barCode, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultStr = jo.getString("Result");
                    // "0" returns the code to the caller. "1" shows the server's ErrorMessage and
                    // closes. "2" means the device already exists and closes. Any other value
                    // keeps the screen open.
                    if (resultStr.equals("0")){
                        Intent intent = new Intent();
                        intent.putExtra("code",barCode);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else if (resultStr.equals("1")){
                        ToastUtils.showShort(jo.getString("ErrorMessage"));
                        finish();
                    }else if (resultStr.equals("2")){
                        ToastUtils.showShort("设备已存在!");
                        finish();
                    }
                } catch (JSONException e) {
                    // On a parse error nothing is shown and the screen stays open. The dialog is
                    // still dismissed below.
                    e.printStackTrace();
                }
                mProgressDialg.dismiss();
            }

            @Override
            public void onFailed(String error) {
                // A network failure leaves the screen open so the user can submit again.
                ToastUtils.showShort("网络错误");
                mProgressDialg.dismiss();
            }
        });
    }

    /**
     * 注册逆变器，并创建电站
     */
    private void createStation() {
        // Reply handling is the same as in quickRegister. Only the API call and its arguments
        // differ.
        GoodweAPIs.createPowerStation(Constants.userId, barCode, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultStr = jo.getString("Result");
                    if (resultStr.equals("0")){
                        Intent intent = new Intent();
                        intent.putExtra("code",barCode);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else if (resultStr.equals("1")){
                        ToastUtils.showShort(jo.getString("ErrorMessage"));
                        finish();
                    }else if (resultStr.equals("2")){
                        ToastUtils.showShort("设备已存在!");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressDialg.dismiss();
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort("网络错误");
                mProgressDialg.dismiss();
            }
        });
    }

    /**
     * 注册逆变器，并添加到电站
     */
    private void addDevice() {
        // Targets the station held in Constants.stationId. Reply handling matches quickRegister.
        GoodweAPIs.addDevice(Constants.userId, Constants.stationId, barCode, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    String resultStr = jo.getString("Result");
                    if (resultStr.equals("0")){
                        Intent intent = new Intent();
                        intent.putExtra("code",barCode);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else if (resultStr.equals("1")){
                        ToastUtils.showShort(jo.getString("ErrorMessage"));
                        finish();
                    }else if (resultStr.equals("2")){
                        ToastUtils.showShort("设备已存在!");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mProgressDialg.dismiss();
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort("网络错误");
                mProgressDialg.dismiss();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location service started in onCreate.
        stopService(new Intent(this, LocationService.class));
    }
}
