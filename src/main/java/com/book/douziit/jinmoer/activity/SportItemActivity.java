/*
 * Shows a list of sport items passed in through the intent and lets the user pick a duration for
 * one, then posts that choice for a given day. doThings is public and takes an item id; it opens a
 * picker over the prebuilt duration labels and hands the picked label to saveData. saveData posts
 * day, item id and time under request code 100, and onSuccess then toasts, returns RESULT_OK and
 * closes the screen.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.SportItemListAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SportBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.SportTimeSelect;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportItemActivity extends NetWorkActivity {

    private List<SportBean> sportList;
    private ListView lv;
    private SportItemListAdapter adapter;
    private List<String> select;
    private String day;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // Only the save request uses code 100 here, so any other code is ignored.
        if (where == 100) {
            boolean fail = ConsTants.fail(this, result);
            // The screen closes only when ConsTants.fail reports no failure; otherwise it stays
            // open.
            if (!fail) {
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
        setContentView(R.layout.activity_sport_item);



        // The list arrives serialized under the extra key "string"; if the extra is missing this
        // is null, and that null goes straight to the adapter.
        sportList = (List<SportBean>) getIntent().getSerializableExtra("string");
        day = getIntent().getStringExtra("day");
        select = new ArrayList<>();
        // Builds 40 labels in steps of 5: i = 1 gives "5分钟" and i = 40 gives "200分钟".
        for (int i = 1; i < 41; i++) {
            select.add(i*5 + "分钟");
        }
        setTitleAndBack("所有运动");
        lv = (ListView) findViewById(R.id.lv);

        adapter = new SportItemListAdapter(this);
        lv.setAdapter(adapter);
        adapter.setData(sportList);
    }

    public void doThings(final String id) {
        SportTimeSelect.showSelectPop(this, select, new SportTimeSelect.TextListener() {
            @Override
            public void getShowText(String s) {
                saveData(id, s);
            }
        });
    }

    private void saveData(String id, String time) {
        // The form fields go in through setHasToken just before sendConnection, which gets no
        // parameters of its own.
        setHasToken(new String[]{"day", "itemid", "time"}, new String[]{day, id, time});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SportSave, new String[]{}, new String[]{}, 100);
    }
}
