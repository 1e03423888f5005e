/*
 * Shows the user's blood sugar history for a date range as a list plus a line chart. init builds
 * the views, draws an empty chart on the fixed axis labels in date1 and sends the first request.
 * onSuccess rebuilds the chart from scratch, plots only the last record of the response and hands
 * the full list to the adapter. Picking dates, with an order check, or tapping tvbDate sends the
 * request again. setList lets a caller redraw the chart for one chosen record, using the same
 * reset steps.
 */
package com.book.douziit.jinmoer.activity.history;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.SugarHisAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SugarDataBean;
import com.book.douziit.jinmoer.utils.LinesUtilsSuger;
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

public class SugarHisActivity extends NetWorkActivity implements View.OnClickListener {
    private XRecyclerView lv;
    private SugarHisAdapter adapter;
    private LinearLayout llBack;
    private TextView tvTitle;
    /**
     * Replaced on each response with code 100; its last element is the one plotted on the chart.
     */
    private List<SugarDataBean> todayList;
    /**
     * Recreated before every redraw, so no points from an earlier plot carry over.
     */
    private LinesUtilsSuger linesUtils;
    private LineChartView lineChart;
    private TextView startTime;
    private String startData;
    private String todayData;
    private TextView endTime;
    private TextView tvbDate;
    private TextView tvTips;
    /**
     * Six axis labels from 0 to 20 in steps of 4, used for every chart reset here and in setList.
     */
    String[] date1 = {"0", "4", "8", "12", "16", "20"};

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        ConsTants.fail(context, result);
        if (where == 100) {
            Gson gson = new Gson();
            // initChart, getBglist and initLine run in this order on a new LinesUtilsSuger before
            // any points are added; the same four steps appear in init and setList.
            linesUtils = new LinesUtilsSuger();
            linesUtils.initChart(date1);
            linesUtils.getBglist(date1);
            linesUtils.initLine(lineChart);
            if (result.has("results")) {
                todayList = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<SugarDataBean>>() {
                }.getType());
                if (todayList != null && todayList.size() > 0) {
                    List<SugarDataBean> lists = new ArrayList<>();
                    // Only the record at index size-1 is plotted: with 5 results, only get(4) is
                    // drawn, while the adapter still gets all 5.
                    lists.add(todayList.get(todayList.size() - 1));
                    linesUtils.getAxisPoints(lists, lineChart);
                } else {
                    // A null or empty parse leaves the chart reset but with no points, and the
                    // list becomes empty so the tip shows.
                    todayList = new ArrayList<>();
                }
            } else {
                todayList = new ArrayList<>();

            }
            if (todayList.size() == 0) {
                tvTips.setVisibility(View.VISIBLE);
            } else {
                tvTips.setVisibility(View.GONE);
            }
            adapter.setData(todayList);
        }
    }

    /**
     * Empty, so after a failure both the chart and the list keep their previous state.
     */
    @Override
    protected void onFailure(String result, int where) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.his_sugar);
        init();
    }

    private void init() {
        tvTips = (TextView) findViewById(R.id.tvTips);
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The default range starts from Utils.getDateBefore(6, 0) here, unlike the 15 used by the
        // other history screens, and must be yyyy-MM-dd because the callbacks parse it.
        startData = Utils.getDateBefore(6, 0);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("血糖历史记录");
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        tvbDate = (TextView) findViewById(R.id.tvbDate);
        startTime.setText(startData);
        endTime.setText(todayData);
        lv = (XRecyclerView) findViewById(R.id.lv);
        ConsTants.initXrecycleView(this, false, false, lv);
        // Turns off nested scrolling on the list so it scrolls along with the chart in the
        // surrounding layout.
        lv.setNestedScrollingEnabled(false);
        adapter = new SugarHisAdapter(this);
        lv.setAdapter(adapter);
        lineChart = (LineChartView) findViewById(R.id.chartview);
        llBack.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        tvbDate.setOnClickListener(this);
        // Draws the empty chart before the first response so the view has axes while the request
        // is running.
        linesUtils = new LinesUtilsSuger();
        linesUtils.initChart(date1);
        linesUtils.getBglist(date1);
        linesUtils.initLine(lineChart);
        getHisSugarData();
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
                        // is a later day; equal dates are accepted.
                        int thisNum = Integer.parseInt(endTime.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext, "开始时间不能大于结束时间");
                        } else {
                            startTime.setText(data);
                            getHisSugarData();
                        }
                    }
                });
                break;
            case R.id.endTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        // Only an end strictly before the start is refused; the toast leaves the
                        // range and the chart as they were.
                        int thisNum = Integer.parseInt(startTime.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(data.replace("-", ""));
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            endTime.setText(data);
                            getHisSugarData();
                        }
                    }
                });
                break;
            case R.id.tvbDate:
                // Sends the request again for the range already shown, without opening a picker.
                getHisSugarData();
                break;
        }
    }

    /**
     * Reads the range from the two views, passes it to setHasToken as from/to, and POSTs with
     * request code 100, which onSuccess checks.
     */
    private void getHisSugarData() {
        String start = startTime.getText().toString();
        String end = endTime.getText().toString();
        setHasToken(new String[]{"from", "to"}, new String[]{start, end});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.sugarHistory, new String[]{}, new String[]{}, 100);
    }
    /**
     * Resets the chart the same way onSuccess does and plots the one given bean; the adapter's
     * list is left unchanged.
     */
    public void setList(SugarDataBean bean) {
        linesUtils = new LinesUtilsSuger();
        linesUtils.initChart(date1);
        linesUtils.getBglist(date1);
        linesUtils.initLine(lineChart);
        List<SugarDataBean> lists = new ArrayList<>();
        lists.add(bean);
        linesUtils.getAxisPoints(lists, lineChart);
    }
}
