/*
 * Shows a payment confirmation screen with a name passed in the "title" extra. The pay button
 * opens PaySuccessActivity, shows a toast and closes this screen. The right-hand "取消" button only
 * closes it. No request is sent here, and both network callbacks are left empty.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.PaySuccessActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoActivity extends NetWorkActivity implements View.OnClickListener{
    private TextView tvName,tvRight,tvPrice,tvSkf,tvPay;
    private String title;
    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payinfo);
        init();
    }

    private void init(){
        // Concatenating with "" means a missing extra is shown as the text "null" rather than
        // passing a null reference.
        title=""+getIntent().getStringExtra("title");
        setTitleAndBack("确认支付");
        tvName=(TextView)findViewById(R.id.tvName);
        tvName.setText(title);
        tvRight = (TextView) findViewById(R.id.tvRight); // 右上角
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("取消");
        tvPrice=(TextView)findViewById(R.id.tvPrice);
        tvSkf=(TextView)findViewById(R.id.tvSkf);
        tvPay=(TextView)findViewById(R.id.tvPay);
        tvPay.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvPay:
                // The success screen is started before finish, so going back from it does not
                // return to this confirmation.
                startActivity(new Intent(this,PaySuccessActivity.class));
                Utils.toastShort(mContext,"支付成功");
                finish();
                break;
            case R.id.tvRight:
                finish();
                break;
        }
    }
}
