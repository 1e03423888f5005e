/*
 * Lets the user pick one of two meter rows and routes each row by whether a saved address exists.
 * Each row reads its own key from the private "lanya" preferences file. An empty key opens
 * LyZbActivity, and a saved one opens CeLiangSugarActivity, with an int "type" extra passed along.
 * Both network callbacks are empty, so nothing is fetched or handled from a reply here.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.book.douziit.jinmoer.LyZbActivity;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SheBeiListActivity extends NetWorkActivity implements View.OnClickListener {
    private LinearLayout ll1;
    /**
     * Shared by both branches; each click overwrites it before startActivity, so no earlier intent
     * is ever reused.
     */
    private Intent intent;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean isCache) throws JSONException {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sblist);
        setTitleAndBack("选择血糖仪");
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll1.setOnClickListener(this);
        findViewById(R.id.ll2).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll1:
                // Row ll1 uses key "ly_address". An absent key returns the "" default, so
                // TextUtils.isEmpty treats a never-saved and a cleared address the same way.
                String ly_address = getSharedPreferences("lanya", MODE_PRIVATE).getString("ly_address", "");
                if (TextUtils.isEmpty(ly_address)) {
                    // No type extra is added on this path, unlike the ll2 path to the same
                    // activity.
                    intent = new Intent(this, LyZbActivity.class);
                }else{
                    intent = new Intent(this, CeLiangSugarActivity.class);
                    intent.putExtra("type",1);
                }
                startActivity(intent);
                break;
            case R.id.ll2:
                // Row ll2 uses the separate key "ly_address1", so each row tracks its own saved
                // address. Here type is 1 toward LyZbActivity but 2 toward CeLiangSugarActivity.
                String ly_hmer = getSharedPreferences("lanya", MODE_PRIVATE).getString("ly_address1", "");
                if (TextUtils.isEmpty(ly_hmer)) {
                    intent = new Intent(this, LyZbActivity.class);
                    intent.putExtra("type",1);
                }else{
                    intent = new Intent(this, CeLiangSugarActivity.class);
                    intent.putExtra("type",2);
                }
                startActivity(intent);
                break;
        }
    }
}
