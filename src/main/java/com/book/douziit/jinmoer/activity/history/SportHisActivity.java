/*
 * Shows the user's exercise history for a date range in a list, with a tip view when the range has
 * no entries. init builds the views and sends the first request itself, after the adapter and tip
 * view exist; event only wires the clicks. Picking a start or end date is checked against the
 * other end and, if the order holds, sends a new request. The reply is parsed in onSuccess from
 * its "items" array and handed whole to the adapter.
 */
package com.book.douziit.jinmoer.activity.history;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.SportHisAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SportBean;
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

public class SportHisActivity extends NetWorkActivity implements View.OnClickListener {
    private XRecyclerView rv;
    private SportHisAdapter adapter;
    private LinearLayout llBack;
    private TextView tvTitle;
    /**
     * Replaced on each response, never appended to, so the list shows only the latest range.
     */
    private List<SportBean> todayList;
    private TextView tvStart;
    private String startData;
    private String todayData;
    private TextView tvEnd;
    private TextView tvTips;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // Unlike the other history screens, this handler neither checks the request code nor calls
        // ConsTants.fail; every successful response is treated as sport history.
        Gson gson = new Gson();
        // Starts empty, so a reply without "items" leaves zero rows and shows the tip.
        todayList = new ArrayList<>();
        if (result.has("items")) {
            todayList = gson.fromJson(result.getJSONArray("items").toString(), new TypeToken<List<SportBean>>() {
            }.getType());
            // A null parse result is replaced with an empty list so the size check below stays
            // valid.
            if (todayList == null) {
                todayList = new ArrayList<>();
            }
        }

        if (todayList.size() == 0) {
            tvTips.setVisibility(View.VISIBLE);
        } else {
            tvTips.setVisibility(View.GONE);
        }
        adapter.setData(todayList);

    }

    /**
     * Empty, so after a failure the screen keeps the last loaded rows.
     */
    @Override
    protected void onFailure(String result, int where) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.his_sport);
        init();
        event();
    }

    private void init() {
        // Both defaults go into the date views, which the callbacks later parse as yyyy-MM-dd.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        startData = Utils.getDateBefore(15, 0);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvTitle.setText("运动历史记录");
        tvStart = (TextView) findViewById(R.id.startTime);
        tvEnd = (TextView) findViewById(R.id.endTime);
        tvStart.setText(startData);
        tvEnd.setText(todayData);
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        adapter = new SportHisAdapter(this);
        rv.setAdapter(adapter);
        // Sent last in init because onSuccess needs adapter and tvTips to be assigned already.
        getTodayData();
    }

    private void event() {
        llBack.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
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
                        // yyyy-MM-dd without dashes becomes a yyyyMMdd integer, so a larger number
                        // is a later day. A start equal to the end passes.
                        int thisNum = Integer.parseInt(tvEnd.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext, "开始时间不能大于结束时间");
                        } else {
                            tvStart.setText(data);
                            getTodayData();
                        }
                    }
                });
                break;
            case R.id.endTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        // Only an end strictly before the start is refused; the toast is shown and
                        // the previous range and rows stay.
                        int thisNum = Integer.parseInt(tvStart.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            tvEnd.setText(data);
                            getTodayData();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Takes the dates as currently shown, passes them to setHasToken as from/to, and POSTs with
     * request code 100.
     */
    private void getTodayData() {
        String start = tvStart.getText().toString();
        String end = tvEnd.getText().toString();
        setHasToken(new String[]{"from", "to"}, new String[]{start, end});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SportHistory, new String[]{}, new String[]{}, 100);
    }
}
