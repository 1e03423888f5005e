/*
 * Shows a fixed list of five medicine category labels, with no network request. When a screen
 * started with request code 404 returns RESULT_OK, this screen also finishes with RESULT_OK, so a
 * completed selection closes both screens.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.os.Bundle;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.MiddleTypeAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品类别列表
 */

public class MiddleTypeActivity extends NetWorkActivity {

    private List<String> strings;
    /**
     * The labels are handed to the adapter in this order, so a row's position matches its index
     * here.
     */
    private String[] arr = new String[]{"降糖药", "胰岛素", "降压药", "降脂药", "自定义"};
    private XRecyclerView rv;
    private MiddleTypeAdapter adapter;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean isCache) throws JSONException {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_middle_type);
        setTitleAndBack("药品类别");
        init();
    }

    private void init() {
        strings = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            strings.add(arr[i]);
        }
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new MiddleTypeAdapter(this);
        rv.setAdapter(adapter);
        adapter.setData(strings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, leaves this screen open so the user can
        // pick another category.
        if (resultCode == RESULT_OK && requestCode == 404) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
