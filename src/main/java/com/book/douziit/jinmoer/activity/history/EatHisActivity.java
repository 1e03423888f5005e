/*
 * Shows the user's food history for a date range in a list, with a tip view when nothing comes
 * back. onCreate builds the views and then event() wires the clicks and sends the first request
 * for the default range. Each date pick is checked against the other end of the range and, if the
 * order holds, triggers a new request. The response comes back through onSuccess, which rebuilds
 * the list and passes it whole to the adapter.
 */
package com.book.douziit.jinmoer.activity.history;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.EatHisAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.HisFoodBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EatHisActivity extends NetWorkActivity implements View.OnClickListener {

    private XRecyclerView rv;
    private EatHisAdapter adapter;
    private LinearLayout llBack;
    private TextView tvTitle;
    private TextView tvStart;
    /**
     * startData and todayData are used only to fill the two date views in init; later requests and
     * order checks read the dates back from tvStart and tvEnd.
     */
    private String startData;
    private String todayData;
    private TextView tvEnd;
    private TextView tvTips;
    /**
     * Replaced on every successful response with code 100, never appended to, so the adapter
     * always shows just the latest range.
     */
    private List<HisFoodBean> list;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // Called on every response before the request code is checked.
        ConsTants.fail(this, result);
        // 100 is the only request code getHisData sends.
        if (where == 100) {
            Gson gson = new Gson();
            if(result.has("results"))
            {
                list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<HisFoodBean>>() {
                }.getType());
                // Gson can give null here, so the list is reset to empty to keep the size check
                // below from failing.
                if (list == null) {
                    list = new ArrayList<>();
                }
            }
            else
            {
                // A response without "results" also ends as an empty list, which clears the rows
                // from any earlier range.
                list=new ArrayList<>();
            }
            if (list.size() == 0) {
                tvTips.setVisibility(View.VISIBLE);
            } else {
                tvTips.setVisibility(View.GONE);
            }
            adapter.setData(list);
        }
    }

    /**
     * Left empty, so after a failed request the list and tip keep whatever the last success left.
     */
    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.his_eat);
        init();
        event();
    }

    private void init() {
        // The picker callbacks parse these views as yyyy-MM-dd, so both default values must use
        // the same format.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        tvTips=(TextView)findViewById(R.id.tvTips);
        startData = Utils.getDateBefore(15, 0);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("饮食历史记录");
        tvStart = (TextView) findViewById(R.id.startTime);
        tvEnd = (TextView) findViewById(R.id.endTime);
        tvStart.setText(startData);
        tvEnd.setText(todayData);
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new EatHisAdapter(this);
        rv.setAdapter(adapter);
    }

    /**
     * Must run after init, since getHisData reads the date views and onSuccess uses the adapter
     * and tvTips that init creates.
     */
    private void event() {
        llBack.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        getHisData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.startTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        // Removing the dashes from yyyy-MM-dd gives an eight-digit yyyyMMdd
                        // integer, so numeric order matches calendar order. A picked start equal
                        // to the end passes, giving a one-day range.
                        int thisNum = Integer.parseInt(tvEnd.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext, "开始时间不能大于结束时间");
                        } else {
                            tvStart.setText(data);
                            getHisData();
                        }
                    }
                });
                break;
            case R.id.endTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        // Same yyyyMMdd comparison as above; only an end strictly before the start
                        // is rejected, and a rejected pick leaves both views and the list as they
                        // were.
                        int thisNum = Integer.parseInt(tvStart.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            tvEnd.setText(data);
                            getHisData();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reads the range from the views rather than the fields, then passes the from/to pair to
     * setHasToken and sends a POST with request code 100.
     */
    private void getHisData() {
        String start = tvStart.getText().toString();
        String end = tvEnd.getText().toString();
        setHasToken(new String[]{"from", "to"}, new String[]{start, end});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.FoodHistory, new String[]{}, new String[]{}, 100);
    }
}
