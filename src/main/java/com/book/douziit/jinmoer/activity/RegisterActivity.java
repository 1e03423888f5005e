/*
 * Registration screen that checks a phone number and password, then posts them with a default
 * nickname and sex to the registration endpoint. On success it returns the submitted phone and
 * password to the calling activity with RESULT_OK and finishes.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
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
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends NetWorkActivity implements View.OnClickListener {
    private EditText etPhone,etPd;
    private TextView tvTitle;
    private Button btLogin;
    /**
     * Stored when the button is pressed so onSuccess can return exactly the values that were
     * submitted.
     */
    private String phone,pwd;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        boolean isFail = ConsTants.fail(this, result);
        // Only request code 100 is sent from here. A reply that ConsTants.fail rejects leaves the
        // screen open.
        if(!isFail && where==100){
            Utils.toastShort(mContext,"注册成功");
            Intent intent = new Intent();
            intent.putExtra("phone",phone);
            intent.putExtra("pwd",pwd);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        etPhone = findViewById(R.id.etPhone);
        etPd = findViewById(R.id.etPwd);
        btLogin = findViewById(R.id.btLogin);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("注册");
        event();
    }

    private void event() {
        findViewById(R.id.llBack).setOnClickListener(this);
        btLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llBack:
                finish();
                break;
            case R.id.btLogin:
                phone = etPhone.getText().toString();
                pwd = etPd.getText().toString();
                // Checks run in order: phone not empty, phone exactly 11 characters, password not
                // empty. A 10-character phone stops at the second check, and only the first
                // failure is shown.
                if(TextUtils.isEmpty(phone)){
                    Utils.toastShort(this,"请输入手机号码");
                }else if(phone.length()!=11){
                    Utils.toastShort(this,"请输入正确的手机号码");
                }else if(TextUtils.isEmpty(pwd)){
                    Utils.toastShort(this,"请先输入密码");
                }else{
                    // The nickname is 用户 followed by the phone, and sex is sent as "1". Parameters
                    // go through setBodyParams, and sendConnection takes an extra empty-string
                    // argument.
                    setBodyParams(new String[]{"phone","password","nickname","sex"},
                            new String[]{phone,pwd,"用户"+phone,"1"});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.Reg,new String[]{},new String[]{},100,"");
                }
                break;
        }
    }
}
