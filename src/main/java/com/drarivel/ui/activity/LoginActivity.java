package com.drarivel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.drarivel.R;
import com.drarivel.listener.LoginListener;
import com.drarivel.utils.Constants;
import com.drarivel.utils.GoodweAPIs;
import com.drarivel.utils.ToastUtils;

/**
 * The launcher: logs in and opens the station list, or starts a quick registration.
 */
public class LoginActivity extends AppCompatActivity {

    private static final int REGISTER_REQUEST = 1;

    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.editText_login_account);
        etPassword = (EditText) findViewById(R.id.editText_login_password);
    }

    public void onLogin(View v) {
        final String account = etAccount.getEditableText().toString().trim();
        GoodweAPIs.Login(account, etPassword.getEditableText().toString(), new LoginListener() {
            @Override
            public void onLoginSuccess(String userId, String roleType) {
                Constants.userId = userId;
                Constants.loginName = account;
                startActivity(new Intent(LoginActivity.this, StationListActivity.class));
            }

            @Override
            public void onLoginFailed(String error) {
                ToastUtils.showShort(error);
            }
        });
    }

    public void onQuickRegister(View v) {
        startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTER_REQUEST && resultCode == Activity.RESULT_OK) {
            ToastUtils.showShort(R.string.toast_register_success);
        }
    }
}
