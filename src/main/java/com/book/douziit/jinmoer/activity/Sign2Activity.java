/*
 * Second registration step: the user requests an SMS verification code for the phone passed in the
 * "phone" extra, types it in, and submits it for checking. Tapping tvTime posts the phone to
 * URLConnection.SendCode with request id getCode. A successful reply starts a background thread
 * that posts a message to handler each second, and handler counts down on tvTime until it makes
 * tvTime clickable again. Tapping btNext posts phone and code to URLConnection.QrCode with id
 * 1001, and a successful reply opens Sign3Activity carrying both values. onSuccess tells the two
 * replies apart by the where id.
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

public class Sign2Activity extends NetWorkActivity implements View.OnClickListener {
    private Handler handler;
    private TextView tvTitle, tvTime,tvTip;
    private Button btNext;
    private EditText etMa;
    private ImageView ivClean;
    private String code, phone;
    /**
     * Shared by the ticker thread and handler: the thread keeps looping while this is true, and
     * handler sets it false when the countdown ends, which ends the thread's loop.
     */
    private boolean start = true;
    /**
     * Request id for the send-code call; onSuccess treats any other successful id as the
     * code-check reply.
     */
    private final int getCode = 1000;
    /**
     * Seconds left on the resend countdown; handler puts it back to 60 when it reaches zero, so
     * the next send starts a full minute again.
     */
    int count = 60;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign2);
        init();
        event();
    }

    private void init(){
        phone = getIntent().getStringExtra("phone");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime.setText("获取验证码");
        tvTip = (TextView) findViewById(R.id.tvTip);
        btNext = (Button) findViewById(R.id.btNext);
        etMa = (EditText) findViewById(R.id.etMa);
        ivClean = (ImageView) findViewById(R.id.ivClean);
        ivClean.setVisibility(View.GONE);
        if(phone!=null) {
            tvTip.setText("请输入" + phone + "收到的收短信验证码");
        }
        tvTitle.setText("注册");
        // Runs on the main thread, so the ticker thread changes tvTime only through it. Each
        // message takes one off count: starting from 60, the first tick shows 重新发送59, and the 60th
        // tick restores 获取验证码 and re-enables tvTime.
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
                        tvTime.setText("重新发送"+count);
                    }
                }

            }
        };
    }

    private void event(){
        tvTime.setOnClickListener(this);
        btNext.setOnClickListener(this);
        ivClean.setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);
        etMa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Next is enabled and the clear icon shown only while at least one character is
                // typed; the code's content is not checked here.
                if(editable.length()==0){

                    ivClean.setVisibility(View.GONE);
                    btNext.setEnabled(false);
                }else {

                    ivClean.setVisibility(View.VISIBLE);
                    btNext.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onSuccess(JSONObject result, int where,boolean fromCache) {
        if(result.has("ret")){
            try {
                int ret = result.getInt("ret");
                if(ret==0){
                    // Only the send-code call uses getCode; the code-check call uses 1001 and so
                    // lands in the else branch.
                    if(where==getCode){
                        Utils.toastShort(this,"验证码已发送，请注意查收");
                        start = true;
                        // Disabled so it can't be tapped again until handler re-enables it at the
                        // end of the countdown.
                        tvTime.setEnabled(false);
                        // Sleeps one second between messages and leaves the loop once start turns
                        // false; it reaches the views only via handler because it is not the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (start){
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    handler.sendEmptyMessage(1);
                                }

                            }
                        }).start();
                    }else{
                        Intent intent = new Intent(this,Sign3Activity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("code",code);
                        startActivity(intent);
                    }

                }else {
                    // A non-zero ret shows the server's msg text; a reply with no ret field is
                    // ignored.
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
        switch (view.getId()){
            case R.id.llBack:
                finish();
                break;
            case R.id.ivClean:
                etMa.setText("");
                break;
            case R.id.btNext:
                // Kept in the field so that onSuccess can pass the same code on to Sign3Activity.
                code = etMa.getText().toString();
                setBodyParams(new String[]{"phone","code"}, new String[]{phone,code});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.QrCode, new String[]{}, new String[]{}, 1001,null);
                break;
            case R.id.tvTime:
                setBodyParams(new String[]{"phone"}, new String[]{phone});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SendCode, new String[]{}, new String[]{}, getCode,null);
                break;

        }
    }
}
