/*
 * Shows weight records for a chosen date range, both as a line chart and as a list. init binds the
 * views, fills the two date labels and sends the first request. Each later change to either label
 * through the date dialog sends the request again, using the labels' current text. Replies arrive
 * in onSuccess under tag 100. There the JSON "results" array becomes WeightDataBean items, which
 * feed the chart (through a fresh LinesUtils) and the adapter. The date labels are the only place
 * the range is kept, so a label must be updated before getHisWeightData reads it.
 */
package com.book.douziit.jinmoer.activity.history;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.WeightHisAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.WeightDataBean;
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

public class WeightHisActivity extends NetWorkActivity implements View.OnClickListener {
    private XRecyclerView lv;
    private WeightHisAdapter adapter;
    /**
     * Holds the last parsed reply. It is replaced by a new empty list when the reply has no usable
     * results, so it is non-null after any tag-100 reply.
     */
    private List<WeightDataBean> list;
    private LineChartView lineChart;
    /**
     * Rebuilt on every tag-100 reply, so points from an earlier range are not carried into the new
     * chart.
     */
    private LinesUtils linesUtils;

    private TextView tvTitle;
    private String startData, todayData;
    private LinearLayout llBack;
    private TextView startTime, endTime,tvTips;


    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        ConsTants.fail(this, result);
        switch (where) {
            case 100:
                Gson gson = new Gson();
                linesUtils = new LinesUtils();
                // The chart is set up before any points are added, so a reply with no records
                // still leaves an initialized, empty chart built from the date1 labels.
                linesUtils.initChart(date1);
                linesUtils.getBglist(date1);
                linesUtils.initLine(lineChart);
                if (result.has("results")) {
                    list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<WeightDataBean>>() {

                    }.getType());
                    if (list != null&&list.size()!=0) {
                    // These are parallel arrays indexed like list. getAxisPoints receives score as
                    // the values and date as the labels.
                    String[] date = new String[list.size()];//日期
                    String[] score = new String[list.size()];//体重
                    for (int i = 0; i < list.size(); i++) {
                        // Keeps only the last five characters of day, so a day in yyyy-MM-dd form
                        // becomes MM-dd. Entries with a shorter day string leave both of their
                        // slots null.
                        if (list.get(i).day.length()>=5) {
                            date[i] = list.get(i).day.substring(list.get(i).day.length() - 5, list.get(i).day.length());
                            score[i] = list.get(i).weight + "";
                        }
                    }
                    linesUtils.getAxisPoints(score, date, lineChart);
                    } else {
                        list=new ArrayList<>();
                    }
                }else{
                    list=new ArrayList<>();
                }
                // The empty-state tip shows only when no records are left, whether the "results"
                // key was missing or the array was empty.
                if (list.size()==0){
                    tvTips.setVisibility(View.VISIBLE);
                }else{
                    tvTips.setVisibility(View.GONE);
                }
                adapter.setData(list);

                break;
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.his_weight);
        init();
        //初始化折线图数据
        linesUtils = new LinesUtils();
        // Draws the empty chart at startup. onSuccess repeats this setup on every reply before
        // plotting.
        linesUtils.initChart(date1);
        linesUtils.getBglist(date1);
        linesUtils.initLine(lineChart);
    }

    private void init() {
        tvTips = (TextView) findViewById(R.id.tvTips);
        //初始化日期
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The end label gets today's date in yyyy-MM-dd form, the same form the dialog checks
        // parse after removing dashes.
        startData = Utils.getDateBefore(15, 0);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("体重历史记录");

        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        startTime.setText(startData);
        endTime.setText(todayData);


        lv = (XRecyclerView) findViewById(R.id.lv);
        ConsTants.initXrecycleView(this, false, false, lv);
        lv.setNestedScrollingEnabled(false);//禁止嵌套滑动
        adapter = new WeightHisAdapter(this);
        lv.setAdapter(adapter);


        lineChart = (LineChartView) findViewById(R.id.chartview);

        llBack.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);

        // Must run after startTime and endTime have text, because the request reads the range from
        // those labels.
        getHisWeightData();//请求数据
    }

    /**
     * Label array passed to LinesUtils.initChart and getBglist in both onCreate and onSuccess, so
     * every chart rebuild uses the same labels.
     */
    String[] date1 = {"0", "40", "80", "120", "160", "200"};

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.startTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String resultData) {
                        // Removing the dashes turns yyyy-MM-dd into a yyyyMMdd integer whose
                        // numeric order matches date order. A start date later than the current
                        // end is rejected with a toast and no request is sent; a start equal to
                        // the end is accepted.
                        int thisNum = Integer.parseInt(endTime.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(resultData.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext, "开始时间不能大于结束时间");
                        } else {
                            startTime.setText(resultData);
                            getHisWeightData();
                        }
                    }
                });
                break;
            case R.id.endTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String resultData) {
                        int thisNum = Integer.parseInt(startTime.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(resultData.replace("-", ""));
                        // Mirror of the start check: an end date earlier than the start is
                        // rejected, and an equal date is allowed and triggers a new request.
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            endTime.setText(resultData);
                            getHisWeightData();
                        }
                    }
                });
                break;

        }

    }


    private void getHisWeightData() {
        String start = startTime.getText().toString();
        String end = endTime.getText().toString();
        // The range is passed as "from"/"to" pairs through setHasToken, while sendConnection gets
        // empty name and value arrays. Tag 100 routes the reply to the matching case in onSuccess.
        setHasToken(new String[]{"from", "to"}, new String[]{start, end});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.weightHistory, new String[0], new String[0], 100);
    }
}
