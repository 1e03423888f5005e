/*
 * Add-device screen: the type extra, 0 when absent, picks the label and which device search screen
 * the start button opens, and this screen closes after handing off.
 */
package com.book.douziit.jinmoer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.activity.lanyasearch.SearchDeviceActivity;
import com.book.douziit.jinmoer.activity.lanyasearch.SearchDeviceActivity1;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LyZbActivity extends NetWorkActivity {

    private TextView tvSb;
    private Intent intentZdcl;
    /**
     * Read once in onCreate; the click handler uses that same value.
     */
    private int type;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ly_zb);
        setTitleAndBack("添加设备");
        type = getIntent().getIntExtra("type", 0);
        tvSb = (TextView) findViewById(R.id.tvSb);
        // Only type 1 changes the label; other values keep the layout's text.
        if (type == 1) {
            tvSb.setText("示例血糖仪");
        }
        findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 opens SearchDeviceActivity; every other value opens
                // SearchDeviceActivity1.
                if (type == 0) {
                    intentZdcl = new Intent(mContext, SearchDeviceActivity.class);
                    startActivity(intentZdcl);
                } else {
                    intentZdcl = new Intent(mContext, SearchDeviceActivity1.class);
                    startActivity(intentZdcl);
                }
                // Finishing here removes this screen, so backing out of the search screen skips
                // it.
                finish();
            }
        });
    }
}
