/*
 * Signs a user in with a phone number and a password. The login handler in onClick checks the two
 * fields, shows a progress dialog and posts them as request 100. onSuccess then stores uid, token,
 * a login flag and the phone number in the shared preferences and opens MainActivity. The same
 * preferences fill in the phone field at start, and a result from Sign1Activity fills in both
 * fields. The forgot-password link opens ResetActivity.
 */
package com.book.douziit.jinmoer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.CustomProgressDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆模块
 */
public class LoginActivity extends NetWorkActivity implements View.OnClickListener {
    private EditText etPhone, etPd;
    private Button btLogin;
    /**
     * Taken from sp in init. onSuccess writes through it, so init must run before any response can
     * be handled.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private String phone;
    private String pwd;
    private int loginCode = 1000;
    /**
     * uid and token start empty, so a response missing either key stores an empty string under
     * that key.
     */
    private String uid = "";
    private String token = "";
    private TextView tvForget, tvSign;
    private Intent intent;
    private TextView tvTitle;
    private CustomProgressDialog customProgressDialog;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // The dialog is dismissed before the result is checked, so it also closes when the reply
        // is an error.
        if (customProgressDialog != null)
            customProgressDialog.dismiss();
        // Only a response tagged 100 that ConsTants.fail does not flag is handled; any other
        // response changes nothing and the screen stays open.
        if (!ConsTants.fail(this, result) && where == 100) {
            if (result.has("uid")) {
                uid = result.getString("uid");
            }
            if (result.has("token")) {
                token = result.getString("token");
            }
            editor.putString("uid", uid);
            editor.putString("token", token);
            editor.putBoolean("login", true);
            editor.putString("phone", phone);
            // The password is removed from the preferences; only the phone number is kept, to fill
            // in the field next time.
            editor.remove("pwd");
            // commit writes synchronously, so the login flag is already saved when MainActivity
            // starts and reads the same preferences.
            editor.commit();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            finish();
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        if (customProgressDialog != null)
            customProgressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        event();
    }

    private void init() {
        String[] arr = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest
                .permission.VIBRATE, Manifest.permission.READ_CONTACTS};
        try {
            // The permissions are requested with request code 15. Any exception is swallowed so
            // the rest of the screen still gets built.
            requestPermission(arr, 15);
        } catch (Exception e) {
        }
        sp = ConsTants.initSp(this);
        editor = sp.edit();
        // This is the phone number saved by the last successful login, or empty. The cursor is
        // placed after its last character.
        String remer = sp.getString("phone", "");
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPhone.setText(remer);
        etPhone.setSelection(remer.length());
        etPd = (EditText) findViewById(R.id.etPwd);
        btLogin = (Button) findViewById(R.id.btLogin);
        tvForget = (TextView) findViewById(R.id.tvForget);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSign = (TextView) findViewById(R.id.tvSign);
        tvTitle.setText("登录");
        findViewById(R.id.llBack).setVisibility(View.GONE);
    }

    private void event() {
        btLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvSign.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btLogin:
                phone = etPhone.getText().toString();
                pwd = etPd.getText().toString();
                // The checks run in order: empty phone, length not exactly 11, empty password. The
                // first one that fails shows a toast and sends nothing. For example, a 10-digit
                // number shows the second toast.
                if (TextUtils.isEmpty(phone)) {
                    Utils.toastShort(this, "请输入手机号码");
                } else if (phone.length() != 11) {
                    Utils.toastShort(this, "请输入正确的手机号码");
                } else if (TextUtils.isEmpty(pwd)) {
                    Utils.toastShort(this, "请先输入密码");
                } else {
                    // The dialog is created once and reused on later attempts; onSuccess and
                    // onFailure both dismiss it.
                    if (customProgressDialog == null)
                        customProgressDialog = new CustomProgressDialog(this);
                    customProgressDialog.show();
                    setBodyParams(new String[]{"phone", "password"}, new String[]{phone, pwd});
                    // Tag 100 is the value onSuccess matches before it saves the login.
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.login, new String[0], new String[0], 100, "");
                }
                break;
            case R.id.tvSign:
                intent = new Intent(this, Sign1Activity.class);
                // Sign-up is started for a result with code 101, which onActivityResult checks
                // before filling in the fields.
                startActivityForResult(intent, 101);
                break;
            case R.id.tvForget:
                intent = new Intent(this, ResetActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    // Concatenating with "" turns a missing extra into the text "null" instead of
                    // a null reference, so setText and length() cannot throw.
                    phone = "" + data.getStringExtra("phone");
                    pwd = "" + data.getStringExtra("pwd");
                    etPhone.setText(phone);
                    etPhone.setSelection(phone.length());
                    etPd.setText(pwd);
                    etPd.setSelection(pwd.length());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed, cancelled and dropped so it does not outlive the activity's
        // window.
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing())
                customProgressDialog.dismiss();
            customProgressDialog.cancel();
            customProgressDialog = null;
        }
    }
}
