/*
 * Final registration step: it takes the phone and code extras from Sign2Activity, asks for a
 * password and registers the account. Tapping btNext checks the password with Utils.isPwd, then
 * posts phone, password, a default nickname and sex to URLConnection.Reg with request id 100. A
 * successful reply stores the phone in shared preferences, calls finishAll on the application
 * instance and opens LoginActivity.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.JinMoErApplication;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class Sign3Activity extends NetWorkActivity implements View.OnClickListener{
    private TextView tvTitle;
    private Button btNext;
    private EditText etPwd;
    private ImageView ivClean;
    private int signCode = 1000;
    private String phone,code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign3);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        init();
        event();
    }

    private void init(){
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("注册");
        ivClean = (ImageView) findViewById(R.id.ivClean);
        ivClean.setVisibility(View.GONE);
        btNext = (Button) findViewById(R.id.btNext);
        etPwd = (EditText) findViewById(R.id.etPwd);
    }

    private void event(){
        findViewById(R.id.llBack).setOnClickListener(this);
        btNext.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only toggles the clear icon; unlike the code screen, Next stays enabled and the
                // password is checked when it is tapped.
                if(editable.length()==0){
                    ivClean.setVisibility(View.GONE);
                }else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSuccess(JSONObject result, int where,boolean fromCache) {
        // Returns early when ConsTants.fail returns true for the response, so only responses it
        // accepts reach the id check.
        if (ConsTants.fail(this, result)) return;
        if(where==100){
            Utils.toastShort(mContext,"注册成功");
            // Saved under "phone" in the preferences from ConsTants.initSp; commit writes them
            // synchronously before the screen changes.
            ConsTants.initSp(this).edit().putString("phone",phone).commit();
            JinMoErApplication.getInstance().finishAll();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llBack:
                finish();
                break;
            case R.id.ivClean:
                etPwd.setText("");
                break;
            case R.id.btNext:
                // Trimmed, so leading or trailing spaces are neither checked nor sent.
                String pwd = etPwd.getText().toString().trim();
                if(Utils.isPwd(pwd)){
                    // The nickname defaults to 用户 followed by the phone number, and sex is always
                    // sent as "1".
                    setBodyParams(new String[]{"phone","password","nickname","sex"},
                            new String[]{phone,pwd,"用户"+phone,"1"});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.Reg, new String[]{}, new String[]{}, 100,"");
                }else Utils.toastShort(this,"密码由6-18位组字符组成,包含至少两种以上字母、数字、或者半角字符,区分大小写");
                break;
        }
    }
}
