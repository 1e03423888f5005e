/*
 * Shows the user's glycated hemoglobin history for a date range as a list and a line chart of
 * amount by day. onCreate runs init, draws an empty chart on the axis labels in date1 and sends
 * the first request. onSuccess rebuilds the chart, turns the records into reversed arrays of
 * amounts and MM-dd labels for the plot, and gives the full list to the adapter. Date picks are
 * checked against the other end of the range and, if valid, send the request again.
 */
package com.book.douziit.jinmoer.activity.history;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.ThxhdbHisAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.ThxhdbBean;
import com.book.douziit.jinmoer.utils.LinesUtils;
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

import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONException;
import org.json.JSONObject;

public class ThxhdbHisActivity extends NetWorkActivity implements View.OnClickListener {

    private XRecyclerView lv;
    private ThxhdbHisAdapter adapter;
    private LinearLayout llBack;
    private TextView tvTitle;
    /**
     * Replaced on each response with code 100; it feeds both the chart arrays and the adapter.
     */
    private List<ThxhdbBean> list;
    private LineChartView lineChart;
    /**
     * Recreated for every redraw so earlier points never carry over.
     */
    private LinesUtils linesUtils;
    private TextView startTime;
    private String startData;
    private String todayData;
    private TextView endTime;
    private TextView tvTips;
    /**
     * Six axis labels from 0 to 200 in steps of 40, used for every chart reset.
     */
    String[] date1 = {"0", "40", "80", "120", "160", "200"};

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        ConsTants.fail(this, result);
        if (where == 100) {
            Gson gson = new Gson();
            // The chart is reset with initChart, getBglist and initLine in this order before the
            // new points are plotted.
            linesUtils = new LinesUtils();
            linesUtils.initChart(date1);
            linesUtils.getBglist(date1);
            linesUtils.initLine(lineChart);

            if (result.has("results")) {
                list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ThxhdbBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    // date and score are parallel arrays the same length as list; one index covers
                    // both a label and a value.
                    String[] date = new String[list.size()];
                    String[] score = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        // Records whose day has fewer than five characters are skipped, and their
                        // slots in both arrays stay null.
                        if (list.get(i).day.length() >= 5) {
                            // Fills the arrays in reverse: with 3 records, i = 0 goes to slot 2
                            // and i = 2 to slot 0. Each label is the last five characters of day,
                            // which is MM-dd for a yyyy-MM-dd string.
                            date[list.size() - 1 - i] = list.get(i).day.substring(list.get(i).day.length() - 5, list.get(i).day.length());
                            score[list.size() - 1 - i] = list.get(i).amount + "";
                        }
                    }
                    linesUtils.getAxisPoints(score, date, lineChart);
                } else {
                    // A null or empty parse leaves the reset chart with no points and an empty
                    // list, so the tip shows.
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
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
     * Empty, so after a failure the chart and rows from the last success remain.
     */
    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.his_thxhdb);
        init();
        // Runs after init because it needs lineChart, which init looks up; the empty chart stays
        // in view until the first reply arrives.
        linesUtils = new LinesUtils();
        linesUtils.initChart(date1);
        linesUtils.getBglist(date1);
        linesUtils.initLine(lineChart);
        getHisThxhdbData();

    }

    private void init() {
        tvTips = (TextView) findViewById(R.id.tvTips);
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Both defaults go into the date views, which the picker callbacks parse as yyyy-MM-dd.
        startData = Utils.getDateBefore(15, 0);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("糖化血红蛋白历史记录");
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        startTime.setText(startData);
        endTime.setText(todayData);
        lv = (XRecyclerView) findViewById(R.id.lv);
        ConsTants.initXrecycleView(this, false, false, lv);
        // Turns off nested scrolling on the list so it scrolls together with the chart.
        lv.setNestedScrollingEnabled(false);
        adapter = new ThxhdbHisAdapter(this);
        lv.setAdapter(adapter);
        lineChart = (LineChartView) findViewById(R.id.chartview);
        llBack.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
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
                        // yyyy-MM-dd without dashes becomes a yyyyMMdd integer, so numeric order
                        // is calendar order; a start equal to the end is accepted.
                        int thisNum = Integer.parseInt(endTime.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext, "开始时间不能大于结束时间");
                        } else {
                            startTime.setText(data);
                            getHisThxhdbData();
                        }
                    }
                });
                break;
            case R.id.endTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        // Only an end strictly before the start is refused; the toast leaves the
                        // range, chart and list unchanged.
                        int thisNum = Integer.parseInt(startTime.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            endTime.setText(data);
                            getHisThxhdbData();
                        }
                    }
                });
                break;
        }
    }


    /**
     * Reads the range from the two views, passes it to setHasToken as from/to, and POSTs with
     * request code 100, the code onSuccess handles.
     */
    private void getHisThxhdbData() {
        String start = startTime.getText().toString();
        String end = endTime.getText().toString();
        setHasToken(new String[]{"from", "to"}, new String[]{start, end});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.cruorinHistory, new String[]{}, new String[]{}, 100);
    }
}
