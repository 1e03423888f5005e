/*
 * Lists food categories fetched from URLConnection.FoodListclass. onCreate sets the title from the
 * "title" extra, and init creates the adapter before posting the request with load type 100, so
 * onSuccess can hand the parsed FirstFoodBean list to it. The activity also closes itself with
 * RESULT_OK when a screen it started with request code 404 reports RESULT_OK.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.os.Bundle;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.FirstFoodAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.FirstFoodBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstFoodListActivity extends NetWorkActivity {
    private XRecyclerView rv;
    private FirstFoodAdapter adapter;
    private List<FirstFoodBean> list;

    @Override
    protected void onSuccess(JSONObject response, int loadType, boolean isUseCacheData) throws JSONException {
        if (loadType == 100) {
            Gson gson = new Gson();
            // A missing "results" field and a null parse result both become an empty list, so
            // setData never receives null.
            if (response.has("results")) {
                list = gson.fromJson(response.getJSONArray("results").toString(), new TypeToken<List<FirstFoodBean>>() {
                }.getType());
                if (list == null) list = new ArrayList<FirstFoodBean>();
            } else {
                list = new ArrayList<>();
            }
            adapter.setData(list);
        }
    }

    @Override
    protected void onFailure(String result, int loadType) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frist_food);
        String title = getIntent().getStringExtra("title");
        setTitleAndBack(title + "");
        init();
    }

    private void init() {
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new FirstFoodAdapter(this);
        rv.setAdapter(adapter);

        setBodyParams(new String[]{}, new String[]{});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.FoodListclass, new String[]{}, new String[]{}, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing RESULT_OK on before finishing lets the result travel back to whichever screen
        // opened this one, e.g. a success two levels down returns the user past this list.
        if (resultCode == RESULT_OK && requestCode == 404) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
