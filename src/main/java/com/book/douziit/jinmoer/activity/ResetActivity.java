/*
 * Runs the forgot-password flow. The user enters an 11-character phone number and asks for a code,
 * then sends the phone and code together; a successful check opens NewPwdActivity with both
 * values. Both requests go through the inherited sendConnection with a request id: getCode (1000)
 * to send the code and 1001 for the check. onSuccess branches on that id. After a code is sent, a
 * background thread posts a message every second to a main-thread Handler, which counts down on
 * tvTime and re-enables it when the count runs out.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetActivity extends NetWorkActivity implements View.OnClickListener {

    private Button btNext;
    private ImageView ivClean;
    //标题
    private TextView tvTitle;
    //获取验证码
    private TextView tvTime;
    //手机号，验证码
    private EditText etPhone, etMa;

    private Handler handler;
    /**
     * Read by the ticker thread and written on the main thread, so it is volatile and the loop
     * sees the stop that the Handler sets.
     */
    private volatile boolean start = true;
    /**
     * Seconds left in the countdown; it is put back to 60 when it reaches zero, so the next
     * countdown starts full.
     */
    int count = 60;

    private String phone;
    private String code;
    //用来区分是获取验证码还是下一步
    private int getCode = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        init();
        event();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("忘记密码");
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setText("获取验证码");
        ivClean = (ImageView) findViewById(R.id.ivClean);
        ivClean.setVisibility(View.GONE);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etMa = (EditText) findViewById(R.id.etMa);
        btNext = (Button) findViewById(R.id.btNext);
        // Created on the main thread in onCreate, so it runs there and may touch views. Starting
        // at 60, the first message shows "重新发送59" and the 59th shows "重新发送1". The 60th resets the
        // label and ends the countdown. The thread may already be past its loop test and send one
        // more message; the start guard drops it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (start) {
                    count--;
                    if (count == 0) {
                        start = false;
                        count = 60;
                        tvTime.setText("获取验证码");
                        tvTime.setEnabled(true);
                    } else {
                        tvTime.setText("重新发送" + count);
                    }
                }
            }
        };
    }

    private void event() {
        tvTime.setOnClickListener(this);
        btNext.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear icon hidden while the phone field is empty.
                if (editable.length() == 0) {
                    ivClean.setVisibility(View.GONE);
                } else {
                    ivClean.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        // A response without "ret" is ignored, and so is a failed request, because onFailure is
        // empty.
        if (result.has("ret")) {
            try {
                int ret = result.getInt("ret");
                if (ret == 0) {
                    if (where == getCode) {
                        Utils.toastShort(this, "验证码已发送，请注意查收");
                        // This must be true before the thread starts, because the last countdown
                        // left it false and the loop would exit at once.
                        start = true;
                        // Blocks further code requests until the Handler re-enables the label at
                        // zero.
                        tvTime.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (start) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }).start();
                    } else {
                        // phone and code were captured when btNext was clicked, not when the
                        // response arrived.
                        Intent intent = new Intent(this, NewPwdActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("code", code);
                        startActivity(intent);
                    }
                } else {
                    // Any non-zero ret shows the server's msg text for either request.
                    Toast.makeText(mContext, "" + result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
                phone = etPhone.getText().toString();
                code = etMa.getText().toString();
                // Only the length of the phone is checked; the code field may be empty and is sent
                // as it is.
                if (phone.length() != 11) {
                    Utils.toastShort(this, "请输入正确的手机号码");
                } else {
                    setBodyParams(new String[]{"phone", "code"}, new String[]{phone, code});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.QrCode, new String[0], new String[0], 1001, null);
                }
                break;
            case R.id.tvTime:
                phone = etPhone.getText().toString();
                if (phone.length() != 11) {
                    Utils.toastShort(this, "请输入正确的手机号码");
                } else {
                    setBodyParams(new String[]{"phone"}, new String[]{phone});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SendCodeChange, new String[0], new String[0], getCode, "");

                }
                break;
            default:
                break;
        }
    }
}
