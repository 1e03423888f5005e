/*
 * Lets the user pick one or more ConfigBean entries from the list passed in the "list" extra.
 * setResultData rebuilds the chosen ids and names from whatever list it is given. The confirm
 * label then returns them to the caller as comma-joined "ids" and "names" extras with RESULT_OK.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.SelectAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectActivity extends NetWorkActivity implements View.OnClickListener {

    private XRecyclerView rv;
    private TextView tvRight;
    /**
     * The empty list is replaced in onCreate by the extra, which is null if the caller passed no
     * list.
     */
    private List<ConfigBean> types = new ArrayList<>();
    private SelectAdapter adapter;
    private String id;
    private String name;
    private List<ConfigBean> resultData;
    private int item;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        types = (List<ConfigBean>) getIntent().getSerializableExtra("list");
        String title = getIntent().getStringExtra("title");
        setTitleAndBack("" + title);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new SelectAdapter(this);
        rv.setAdapter(adapter);
        adapter.setData(types);
    }

    public void setResultData(List<ConfigBean> data) {
        // Reset on each call, so the result reflects only the latest list. For example, selected
        // items with ids 3 and 7 and values A and B give "3,7" and "A,B".
        id = "";
        name = "";
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).select) {
                // The first selected item starts each string, so there is no leading comma.
                if (TextUtils.isEmpty(id)) {
                    id = "" + data.get(i).id;
                    name = data.get(i).value;
                } else {
                    id += "," + data.get(i).id;
                    name += "," + data.get(i).value;
                }
            }
        }
        Log.e("ying", "选中的id:" + id + "---选中的名称:" + name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRight:
                // id is null until setResultData has run. TextUtils.isEmpty treats both null and
                // "" as empty, so confirming with nothing chosen shows the toast.
                if (TextUtils.isEmpty(id)) {
                    Utils.toastShort(mContext, "您还没有选中任何一条");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ids", id);
                    intent.putExtra("names", name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

        }
    }
}
