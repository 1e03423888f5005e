/*
 * Shows one day's food records passed in by the caller. The title comes from the "name" extra and
 * the rows from the serializable "list" extra, which are handed to an EatDayDetailAdapter on an
 * XRecyclerView. It sends no request, so the network callbacks are left empty.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.EatDayDetailAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.OneDayFoodBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DayEatDetailActivity extends NetWorkActivity {
    private XRecyclerView rv;
    private EatDayDetailAdapter adapter;
    private List<OneDayFoodBean> list;

    @Override
    protected void onSuccess(JSONObject response, int loadType, boolean isUseCacheData) throws JSONException {

    }

    @Override
    protected void onFailure(String result, int loadType) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_eat_detail);
        String name = getIntent().getStringExtra("name");
        // The extra is cast unchecked, and a missing extra gives null, which is replaced below by
        // an empty list so the adapter always receives a list.
        list = (List<OneDayFoodBean>) getIntent().getSerializableExtra("list");
        if (list == null) list = new ArrayList<>();
        setTitleAndBack(name + "");

        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new EatDayDetailAdapter(this);
        rv.setAdapter(adapter);
        adapter.setData(list);
    }
}
