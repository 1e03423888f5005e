/*
 * Lists the drug items of one category and saves a dose-and-time plan entry for the item the user
 * picks. onCreate reads the "title" and "id" extras, and init sets up the list and posts the
 * category id as request 100. onSuccess tells responses apart by that tag: 100 fills the adapter,
 * and 101 confirms the save and closes the screen. doThings opens the dose picker and passes the
 * chosen dose to setTime. setTime opens the time picker and then sends the save request tagged
 * 101, so a save only happens after both choices are made.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.MiddleListAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.MiddleListBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.MedMuchSelect;
import com.book.douziit.jinmoer.view.TimeSelect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中药列表
 */

public class MiddleListActivity extends NetWorkActivity {
    private XRecyclerView rv;
    private MiddleListAdapter adapter;
    private String id;
    private List<MiddleListBean> list;

    /**
     * The where value is the tag given to sendConnection: 100 marks the list load from init and
     * 101 the save from setTime.
     */
    @Override
    protected void onSuccess(JSONObject result, int where, boolean isCache) throws JSONException {
        ConsTants.fail(this, result);
        if (where == 100) {
            Gson gson = new Gson();
            // A missing "results" key or a null parse both become an empty list, so the adapter
            // always gets a non-null list and shows no rows.
            if (result.has("results")) {
                list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<MiddleListBean>>() {
                }.getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }
            //填充数据
            adapter.setData(list);
        } else if (where == 101) {
            // The screen closes only when ConsTants.fail reports no failure; RESULT_OK then lets
            // the screen that started this one react to the save.
            if (!ConsTants.fail(this, result)) {
                Utils.toastShort(mContext, "保存成功");
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frist_food);
        String middle = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        setTitleAndBack(middle + "");
        init();
    }

    private void init() {
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new MiddleListAdapter(this);
        rv.setAdapter(adapter);
        // The category id from the intent is sent as the body parameter "category" for the list
        // request tagged 100.
        setBodyParams(new String[]{"category"},new String[]{id});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugListItem, new String[]{}, new String[]{}, 100);
    }

    /**
     * 展示选择剂量的页面
     *
     * @param middleListBean
     */
    public void doThings(final MiddleListBean middleListBean) {
        // The range defaults to 1..100 unless both bounds on the item are non-empty. For example,
        // maximummin "2" and maximummax "5" give the options "2" to "5". A non-numeric bound
        // throws NumberFormatException, and min greater than max leaves the options empty.
        int min = 1;
        int max = 100;
        if (!TextUtils.isEmpty(middleListBean.maximummin) && !TextUtils.isEmpty(middleListBean.maximummax)) {
            min = Integer.parseInt(middleListBean.maximummin);
            max = Integer.parseInt(middleListBean.maximummax);
        }
        List<String> strings = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            strings.add(i + "");
        }

        // The dose the user chooses comes back as text and goes unchanged into the save request as
        // "amount".
        MedMuchSelect.showSelectPop(MiddleListActivity.this,
                middleListBean.name, middleListBean.unitname,
                strings, new MedMuchSelect.TextListener() {
                    @Override
                    public void getShowText(final String s) {
                        setTime(s, middleListBean);
                    }
                });
    }

    private void setTime(final String texts, final MiddleListBean middleListBean) {
        TimeSelect.showSelectPop(MiddleListActivity.this, "请选择用药时间", new TimeSelect.TextListener() {
            @Override
            public void getShowText(String s) {
                // The picked time is split at the colon, so "08:30" gives hour "08" and minute
                // "30". A string with no colon would throw ArrayIndexOutOfBoundsException on index
                // 1.
                final String hour = s.split(":")[0];
                final String minute = s.split(":")[1];
                // Plan type and day come from ConsTants, item id and unit from the selected bean,
                // and amount is the chosen dose text.
                setHasToken(
                        new String[]{"plantype", "itemid", "amount", "unit", "day", "hour", "minute"},
                        new String[]{ConsTants.MiddleType + "", middleListBean.id,
                                texts, middleListBean.unitname, ConsTants.MedDay + "", hour, minute});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugSave, new String[]{}, new String[]{}, 101);

            }
        });
    }
}
