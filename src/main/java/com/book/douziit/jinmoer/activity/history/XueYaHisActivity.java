/*
 * Lists records with high, low and period values for a chosen date range. Each row groups records
 * from the same day. init binds the views, fills the start and end labels and sends the first
 * request. Picking a valid date in either label's dialog sends the request again. onSuccess (tag
 * 100) parses the JSON "results" array into BpBean records. It then folds neighbouring records
 * with equal day values into display rows, and those rows go to the adapter. The labels' text is
 * the only record of the range, so each request reads it directly.
 */
package com.book.douziit.jinmoer.activity.history;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.BpHisAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.BpBean;
import com.book.douziit.jinmoer.bean.ConsTants;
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

public class XueYaHisActivity extends NetWorkActivity implements View.OnClickListener {
    private XRecyclerView lv;
    private BpHisAdapter adapter;
    /**
     * Raw records from the last reply, in server order. The grouping loop reads them but never
     * hands them to the adapter.
     */
    private List<BpBean> list;
    /**
     * Display rows for the adapter. Each row is a new BpBean carrying the first record of a
     * same-day run, with a later record of that run attached through bean.
     */
    private List<BpBean> hisList;


    private TextView tvTitle;
    private String startData, todayData;
    private LinearLayout llBack;
    private TextView startTime, endTime, tvTips;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        ConsTants.fail(this, result);
        switch (where) {
            case 100:
                Gson gson = new Gson();
                // Recreated on every reply, so rows never pile up across range changes. It stays
                // non-null even when "results" is absent, so the empty check below works.
                hisList = new ArrayList<>();//传递到adapter中的数据数组
                if (result.has("results")) {
                    list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<BpBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            BpBean bpBean = new BpBean();
                            // The first record always opens a row. Fields are copied into a new
                            // BpBean rather than reusing the parsed object, which keeps the row
                            // separate from the records attached to it.
                            if (i == 0) {
                                Log.e("mira",list.get(i).day+"---day");
                                bpBean.day = list.get(i).day;
                                bpBean.high = list.get(i).high;
                                bpBean.low = list.get(i).low;
                                bpBean.period = list.get(i).period;
                                hisList.add(bpBean);
                            } else {
                                // Only neighbouring records are compared, so grouping depends on
                                // same-day records arriving next to each other. Example: days A,
                                // A, B give two rows, A (with bean set to the second A record) and
                                // B. For A, A, A the third record overwrites bean, so only the
                                // last one stays attached.
                                if (list.get(i).day.equals(list.get(i - 1).day)) {//日期和上一条数据相同
                                    hisList.get(hisList.size() - 1).bean = list.get(i);
                                } else {
                                    bpBean.day = list.get(i).day;
                                    bpBean.high = list.get(i).high;
                                    bpBean.low = list.get(i).low;
                                    bpBean.period = list.get(i).period;
                                    hisList.add(bpBean);
                                }
                            }
                        }
                    }
                }
                // The empty-state tip shows when no rows were built, which covers a missing
                // "results" key as well as an empty array.
                if (hisList.size() == 0) {
                    tvTips.setVisibility(View.VISIBLE);
                } else {
                    tvTips.setVisibility(View.GONE);
                }
                Log.e("mira",hisList.size()+"--hisList.size()");
                adapter.setData(hisList);

                break;
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.his_xueya);
        init();
    }

    private void init() {
        tvTips = (TextView) findViewById(R.id.tvTips);
        //初始化日期
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The start label's default comes from Utils.getDateBefore. It must be in yyyy-MM-dd form,
        // because the dialog checks parse it after removing dashes.
        startData = Utils.getDateBefore(15, 0);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("血压历史记录");

        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        startTime.setText(startData);
        endTime.setText(todayData);

        lv = (XRecyclerView) findViewById(R.id.lv);
        ConsTants.initXrecycleView(this, false, false, lv);
        lv.setNestedScrollingEnabled(false);//禁止嵌套滑动
        adapter = new BpHisAdapter(this);
        lv.setAdapter(adapter);

        llBack.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);

        // Must run after the labels are filled, since getHisData reads the range from them.
        getHisData();//请求数据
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
                    public void data(String resultData) {
                        // Removing dashes turns yyyy-MM-dd into a yyyyMMdd integer, so numeric
                        // order matches date order. A start later than the end is rejected with a
                        // toast; an equal date is accepted and triggers a new request.
                        int thisNum = Integer.parseInt(endTime.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(resultData.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext, "开始时间不能大于结束时间");
                        } else {
                            startTime.setText(resultData);
                            getHisData();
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
                        // An end date earlier than the start is rejected. Otherwise the label is
                        // updated before getHisData, so the request uses the new end.
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            endTime.setText(resultData);
                            getHisData();
                        }
                    }
                });
                break;

        }

    }


    private void getHisData() {
        String start = startTime.getText().toString();
        String end = endTime.getText().toString();
        // "from"/"to" go through setHasToken, while sendConnection receives empty parameter
        // arrays. Tag 100 links the reply to the grouping branch in onSuccess.
        setHasToken(new String[]{"from", "to"}, new String[]{start, end});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.BpHistory, new String[0], new String[0], 100);
    }
}
