/*
 * Loads a list of app entries from the server once, when the screen is created, and shows them in
 * an XRecyclerView; a tips view appears when the list is empty. getData sets the title, the list
 * and the loading view, then sends a GET with id=1 and the token under code 100. onSuccess hides
 * the loading view, parses "results" into AppInfoBean items and hands them to the adapter.
 * onFailure only hides the loading view.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.TuiJianAppAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.AppInfoBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianAppActivity extends NetWorkActivity {

    private XRecyclerView rv;
    private TuiJianAppAdapter appAdapter;
    private List<AppInfoBean> list;
    private ImageView ivLoad;
    private TextView tvTips;

    @Override
    protected void onSuccess(JSONObject result, int what, boolean isCache) throws JSONException {
        boolean fail = ConsTants.fail(this, result);
        // When ConsTants.fail reports a failure nothing happens here, so the loading view stays
        // visible.
        if (!fail) {
            switch (what) {
                case 100:
                    if (ivLoad != null) {
                        ivLoad.setVisibility(View.GONE);
                    }
                    Gson gson = new Gson();
                    // list starts out empty. A missing "results" key or a null parse therefore
                    // both end as an empty list, which shows tvTips.
                    list = new ArrayList<>();
                    if (result.has("results")) {
                        list = gson.fromJson(
                                result.optJSONArray("results").toString(),
                                new TypeToken<List<AppInfoBean>>() {
                                }.getType());
                        if (list == null) {
                            list = new ArrayList<AppInfoBean>();
                        }
                    }
                    if (list.size() == 0) {
                        tvTips.setVisibility(View.VISIBLE);
                    } else {
                        tvTips.setVisibility(View.GONE);
                    }
                    // The adapter gets a non-null list in every case, even an empty one.
                    appAdapter.setData(list);
                    break;
            }
        }
    }

    @Override
    protected void onFailure(String result, int what) {
        if (ivLoad != null) {
            ivLoad.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian);
        getData();
    }

    private void getData() {
        setTitleAndBack("推荐App");
        tvTips = (TextView) findViewById(R.id.tvTips);
        rv = (XRecyclerView) findViewById(R.id.rv);
        appAdapter = new TuiJianAppAdapter(this);
        ConsTants.initXrecycleView(this, false, false, rv);
        rv.setAdapter(appAdapter);
        // The loading view is set up before the request is sent, and both callbacks still check it
        // for null before hiding it.
        ivLoad = initLoadView();
        sendConnection(HttpRequest.HttpMethod.GET, URLConnection.AppTuiJian, new String[]{"id"}, new String[]{"1"}, 100, ConsTants.token);
    }
}
