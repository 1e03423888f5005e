/*
 * Displays a fixed payment-success message and closes when the OK button is tapped. It extends
 * NetWorkActivity but sends no requests, so both network callbacks are left empty.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付成功
 */
public class PaySuccessActivity extends NetWorkActivity implements View.OnClickListener {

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
        setTitleAndBack("支付成功");
        TextView tvTips = (TextView) findViewById(R.id.tvTips);
        tvTips.setText("支付成功，医生会尽快回复您的咨询");
        findViewById(R.id.tvOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOk:
                // Finishing returns to whichever screen lies below this one in the back stack.
                finish();
                break;
        }
    }
}
