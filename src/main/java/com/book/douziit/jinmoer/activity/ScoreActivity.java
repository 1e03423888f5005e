/*
 * Shows the user's points history for a date range. The range starts at Utils.getDateBefore(15, 0)
 * and ends at today. Each date label opens a DateView2 picker. The chosen date is checked against
 * the other label, and only then is the history fetched again. Responses with request id 100 are
 * parsed into ScoreBean items for the adapter, and a tip view is shown when the list is empty.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.ScoreAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.ScoreBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends NetWorkActivity implements View.OnClickListener {

    private TextView startTime;
    private TextView endTime;
    private TextView tvTips;
    private ListView lv;
    private List<ScoreBean> list;
    private ScoreAdapter adapter;
    private String todayData, startData;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // The result of ConsTants.fail is ignored here, so the list is parsed even when that call
        // reports a failure.
        ConsTants.fail(this, result);
        if (where == 100) {
            Gson gson = new Gson();
            // list is never null when it reaches setData: a missing "results" key or a null from
            // Gson both give an empty list, and that shows tvTips.
            list = new ArrayList<>();
            if (result.has("results")) {
                list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ScoreBean>>() {
                }.getType());
                if (list == null) {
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

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        init();
    }

    private void init() {
        // Gives yyyy-MM-dd, the form that onClick strips of dashes for its date comparisons.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        todayData = format.format(new Date());
        startData = Utils.getDateBefore(15, 0);
        setTitleAndBack("积分明细");
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);
        tvTips = (TextView) findViewById(R.id.tvTips);
        startTime.setText(startData);
        endTime.setText(todayData);
        lv = (ListView) findViewById(R.id.lv);
        adapter = new ScoreAdapter(this);
        lv.setAdapter(adapter);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        getHisData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String resultData) {
                        // Compares dates as whole numbers with the dashes removed. This gives
                        // calendar order only when both strings are zero-padded yyyy-MM-dd. A
                        // start equal to the end is accepted.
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
                        // Equal dates pass here as well, so a one-day range is allowed.
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext, "结束时间不能小于开始时间");
                        } else {
                            endTime.setText(resultData);
                            getHisData();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void getHisData() {
        // The two labels are the only place the current range is kept, so the request always uses
        // what they show.
        String start = startTime.getText().toString();
        String end = endTime.getText().toString();
        setHasToken(new String[]{"from", "to"}, new String[]{start, end});
        // Id 100 is the only one onSuccess handles.
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.ListDetail, new String[]{}, new String[]{}, 100);
    }
}
