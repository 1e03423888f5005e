/*
 * Manages the user's reminder times, which are stored locally as a comma-joined string under the
 * SharedPreferences key "clock" plus uid and are also kept on the server. onCreate splits the
 * stored string into the list. Adding through TimeSelect posts hour and minute with type 1, and
 * delete posts them with type 2. Only a successful response changes the list, rewrites the stored
 * string and refreshes the adapter; tipTime and clickPosition carry the pending add or delete from
 * request to response.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.MyClockAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.TimeSelect;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTimeActivity extends NetWorkActivity implements View.OnClickListener {

    private TextView tvTitle;
    private LinearLayout llBack;
    private ListView gw;
    private MyClockAdapter adapter;
    private TextView tvRight;
    private List<String> strings;
    /**
     * Time chosen for the pending add; appended to strings when the type 1 request succeeds.
     */
    private String tipTime;
    /**
     * Counts successful requests; the result is set on the first one.
     */
    private int num;
    /**
     * Index of the pending delete, used when the type 2 response arrives.
     */
    private int clickPosition;
    private String times;
    private TextView tvTips;

    @Override
    protected void onSuccess(JSONObject result, int type, boolean fromCache) throws JSONException {
        if (!ConsTants.fail(this, result)) {
            num++;
            if (type == 1) {
                Utils.toastShort(mContext, "新增成功");
                if (strings == null) {
                    strings = new ArrayList<>();
                }
                strings.add(tipTime);
            } else if (type == 2) {
                Utils.toastShort(mContext, "删除成功");
                // Removes by the index recorded in delete, which assumes the list did not change
                // while the request was in flight.
                strings.remove(clickPosition);
            }
            if (strings == null) {
                strings = new ArrayList<>();
            }

            // Rebuilds the stored string from the list. No times gives "", one time is stored as
            // is, and several are joined, e.g. ["08:00","20:30"] gives "08:00,20:30", which the
            // split in onCreate reads back.
            if (strings.size() == 0) {
                tvTips.setVisibility(View.VISIBLE);
                ConsTants.initSp(this).edit().putString("clock" + ConsTants.uid, "").commit();
            } else if (strings.size() == 1) {
                tvTips.setVisibility(View.GONE);
                ConsTants.initSp(this).edit().putString("clock" + ConsTants.uid, strings.get(0)).commit();
            } else {
                tvTips.setVisibility(View.GONE);
                String str = strings.get(0);
                for (int i = 1; i < strings.size(); i++) {
                    str += ("," + strings.get(i));
                }
                ConsTants.initSp(this).edit().putString("clock" + ConsTants.uid, str).commit();
            }
            adapter.setData(strings);
            // RESULT_OK is set on the first success only; later successes leave it in place.
            if (num == 1) {
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    protected void onFailure(String responseString, int type) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time);
        times = ConsTants.initSp(this).getString("clock" + ConsTants.uid, "");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvTitle.setText("提醒时间");
        tvRight.setText("新增");
        tvRight.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        gw = (ListView) findViewById(R.id.gw);
        adapter = new MyClockAdapter(this);
        gw.setAdapter(adapter);
        strings = new ArrayList<>();
        if (!TextUtils.isEmpty(times)) {
            tvTips.setVisibility(View.GONE);
            // A single stored time has no comma and becomes one entry; String.split drops trailing
            // empty parts.
            if (times.contains(",")) {
                String[] arr = times.split(",");
                if (arr != null && arr.length > 0) {
                    for (int i = 0; i < arr.length; i++) {
                        strings.add(arr[i]);
                    }
                }
            } else {
                strings.add(times);
            }
            adapter.setData(strings);
        } else {
            tvTips.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvRight:
                TimeSelect.showSelectPop(this, new TimeSelect.TextListener() {
                    @Override
                    public void getShowText(String data) {
                        // The picked text is split into hour and minute for the request, while the
                        // whole text is kept in tipTime so the list shows it unchanged.
                        String hour = data.split(":")[0];
                        String minute = data.split(":")[1];
                        tipTime = data;
                        setHasToken(new String[]{"hour", "minute"}, new String[]{hour, minute});
                        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugSetItem,
                                new String[]{}, new String[]{}, 1);
                    }
                });
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a time as hour:minute and its list position, and only posts when both parts are
     * present. Bad input shows a toast and sends nothing, though clickPosition is still updated.
     */
    public void delete(String data, int position) {
        this.clickPosition = position;
        if (!TextUtils.isEmpty(data)) {
            if (data.contains(":")) {
                String[] arr = data.split(":");
                if (arr != null && arr.length > 1) {
                    String hour = arr[0];
                    String minute = arr[1];
                    setHasToken(new String[]{"hour", "minute"}, new String[]{hour, minute});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugDelRemind,
                            new String[]{}, new String[]{}, 2);
                } else {
                    Utils.toastShort(mContext, "删除失败,解析异常");
                }
            } else {
                Utils.toastShort(mContext, "删除失败,时间格式不正确");
            }
        } else {
            Utils.toastShort(mContext, "删除失败");
        }
    }
}
