/*
 * Registration step one: the user enters a phone number and ticks the agreement icon. Tapping the
 * icon flips status, which swaps its image and enables or disables the next button. A clear icon
 * appears whenever the phone field has text. A next tap with an 11-character number opens
 * Sign2Activity with the phone as an extra; any other length shows a toast.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.utils.Utils;

import org.json.JSONObject;

/**
 * 注册第一页
 */
public class Sign1Activity extends NetWorkActivity implements View.OnClickListener {
    private Button btNext;
    private ImageView ivClean;
    //标题
    private TextView tvTitle, tvXieyi;
    //手机号
    private EditText etPhone;
    private Intent intent;
    private ImageView ivCheck;
    /**
     * 0 means ticked, with the quan_s image and next enabled; 1 means unticked, with quan and next
     * disabled. It starts at 0, which matches the enabled button set in init.
     */
    private int status = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign1);
        init();
        event();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("注册");
        tvXieyi = (TextView) findViewById(R.id.tvXieyi);
        ivClean = (ImageView) findViewById(R.id.ivClean);
        // INVISIBLE keeps the icon's layout space while hidden, and the text watcher toggles it
        // the same way.
        ivClean.setVisibility(View.INVISIBLE);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btNext = (Button) findViewById(R.id.btNext);
        ivCheck = (ImageView) findViewById(R.id.ivCheck);
        btNext.setEnabled(true);
    }

    private void event() {
        btNext.setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        tvXieyi.setOnClickListener(this);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    ivClean.setVisibility(View.INVISIBLE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.ivClean:
                etPhone.setText("");
                break;
            case R.id.btNext:
                Log.e("YSF", "btnset");
                String phone = etPhone.getText().toString();
                // Only the length is checked before moving on; the digits themselves are not.
                if (phone.length() != 11) {
                    Utils.toastShort(this, "请输入正确的手机号码");
                } else {
                    intent = new Intent(this, Sign2Activity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
                break;
            case R.id.ivCheck:
                // Each tap moves to the other state, so the button follows the icon.
                if (status == 0) {
                    setBg(1);
                } else {
                    setBg(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter hides the field, so the field is set through this; that keeps onClick's next
     * toggle consistent with the icon shown.
     */
    private void setBg(int status) {
        this.status = status;
        if (status == 0) {
            ivCheck.setImageResource(R.mipmap.quan_s);
            btNext.setEnabled(true);
            Log.e("YSF", "我是0");
        } else {
            ivCheck.setImageResource(R.mipmap.quan);
            btNext.setEnabled(false);
            Log.e("YSF", "我是1");
        }
    }
}
