/*
 * Shows a confirmation screen after a post is sent, using the payment-success layout with its own
 * title and tip text. On creation it sets the shared static flag ConsTants.RefreshTz to true, and
 * the OK button only closes the screen.
 */
package com.book.douziit.jinmoer.activity.shequ;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖成功；回到圈子页面时刷新帖子列表
 */
public class SendSuccessAcvtivity extends NetWorkActivity implements View.OnClickListener {

    /**
     * NetWorkActivity requires both network callbacks, but they do nothing here because this class
     * starts no request.
     */
    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        setTitleAndBack("发帖成功");
        // The flag is raised as soon as the screen is created, so it is set whether or not the
        // user taps OK.
        ConsTants.RefreshTz = true;
        TextView tvTips = (TextView) findViewById(R.id.tvTips);
        tvTips.setText("发帖成功");
        findViewById(R.id.tvOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOk:
                finish();
                break;
        }
    }
}
