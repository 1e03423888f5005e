/*
 * Feedback screen where the user types an opinion and submits it to URLConnection.GuestbookSave as
 * the "intro" parameter with load type 100. A ret of 0 in the reply shows a thank-you toast and
 * closes the screen. A request failure shows a toast asking the user to try again later, and the
 * back button simply finishes.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class FanKuiActivity extends NetWorkActivity {
    private EditText etContent;

    @Override
    protected void onSuccess(JSONObject response, int loadType, boolean isUseCacheData) {
        ConsTants.fail(this, response);
        try {
            // A missing or non-integer ret throws JSONException, which is swallowed here, so the
            // screen stays open without a message.
            if (response.getInt("ret") == 0) {
                Utils.toastShort(mContext, "已收到您的宝贵意见，我们会及时处理");
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onFailure(String result, int loadType) {
        Utils.toastShort(mContext, "后台异常,请稍后提交");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        ((TextView) findViewById(R.id.tvTitle)).setText("我要反馈");
        LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
        llSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so text made only of spaces counts as empty and is not
                // sent.
                String con = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(con)) {
                    Utils.toastShort(mContext, "请先输入您要反馈的意见");
                } else {
                    setHasToken(new String[]{"intro"}, new String[]{con});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.GuestbookSave, new String[]{}, new String[]{}, 100, "");
                }
            }
        });
        // The submit listener reads etContent only when clicked, so assigning it after registering
        // the listener works.
        etContent = (EditText) findViewById(R.id.etContent);


    }
}
