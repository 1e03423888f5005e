/*
 * Lets a user set a new password for the phone number passed in the intent. Tapping next checks
 * the text with Utils.isPwd, then posts phone and password tagged with upCode. On ret 0 it saves
 * the phone in preferences, closes every activity through the application object and opens
 * LoginActivity; any other ret shows the server's "msg". A text watcher shows the clear icon only
 * while the field has text.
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
import android.widget.Toast;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.JinMoErApplication;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改密码
 */

public class NewPwdActivity extends NetWorkActivity implements View.OnClickListener {
    /**
     * This is the tag for the only request this screen sends; onSuccess does not check where.
     */
    private int upCode = 1000;
    private Button btNext;
    private EditText etPwd;
    private ImageView ivClean;
    private String phone;
    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pwd);
        phone = getIntent().getStringExtra("phone");
        init();
        event();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("填写新密码");
        ivClean = (ImageView) findViewById(R.id.ivClean);
        // The icon starts hidden because the field starts empty; afterTextChanged keeps the two in
        // step from then on.
        ivClean.setVisibility(View.GONE);
        btNext = (Button) findViewById(R.id.btNext);
        etPwd = (EditText) findViewById(R.id.etPwd);
    }

    private void event() {
        btNext.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") from the clear icon, which
                // therefore hides the icon again.
                if (s.length() == 0) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean isCache) {
        try {
            // If "ret" or "msg" is missing, getInt or getString throws JSONException. The catch
            // only prints it, so the user sees nothing.
            int ret = result.getInt("ret");
            if (ret == 0) {
                Utils.toastShort(this, "修改成功");
                // commit writes the phone synchronously, so it is stored before all activities are
                // finished and the login screen starts.
                ConsTants.initSp(this).edit().putString("phone", phone).commit();
                JinMoErApplication.getInstance().finishAll();
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Toast.makeText(mContext, "" + result.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.ivClean:
                etPwd.setText("");
                break;
            case R.id.btNext:
                String pwd = etPwd.getText().toString();
                // A password that fails the check only shows the rule as a toast; no request is
                // sent.
                if (Utils.isPwd(pwd)) {
                    setBodyParams(new String[]{"phone", "password"},
                            new String[]{phone, pwd});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.PasswordEdit0, new String[]{}, new String[]{}, upCode, null);
                } else {
                    Utils.toastShort(this, "密码由6-18位组字符组成,包含至少两种以上字母、数字、或者半角字符,区分大小写");
                }
                break;
            default:
                break;
        }
    }
}
