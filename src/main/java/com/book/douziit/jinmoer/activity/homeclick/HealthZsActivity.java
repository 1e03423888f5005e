/*
 * A two-tab screen: a RadioGroup switches R.id.content between JkzdFragment and ZxspFragment,
 * starting on JkzdFragment; no requests are made here.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.book.douziit.jinmoer.Fragment.JkzdFragment;
import com.book.douziit.jinmoer.Fragment.ZxspFragment;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康知识：两个标签，健康指导（JkzdFragment）和视频（ZxspFragment）
 */
public class HealthZsActivity extends NetWorkActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_zs);
        setTitleAndBack("健康知识");
        // replace rather than add, so after recreation any restored fragment is swapped for a
        // fresh JkzdFragment instead of being stacked under it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new JkzdFragment()).commit();
        ((RadioGroup) findViewById(R.id.rg)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than radio_button1 shows ZxspFragment. Each switch builds a new
        // fragment, so a tab's earlier state is not kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                checkedId == R.id.radio_button1 ? new JkzdFragment() : new ZxspFragment()).commit();
    }
}
