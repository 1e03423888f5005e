/*
 * Records daily body weight: it shows today's weight with its BMI and variation, accepts a new
 * weight for a chosen date, and links to a history screen. At start, event fetches today's record
 * under code 100. onSuccess fills tv1 with the weight, and fills tv2 and tv3 from the same record
 * only when tv1 shows something. Saving posts day and weight under code 101; a successful save
 * fetches today's record again. When the screen was started with the boolean extra "result", it
 * also returns the typed weight under the key "result" and finishes.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.history.WeightHisActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.WeightDataBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightActivity extends NetWorkActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle, tvRight, tvData;
    private TextView tv1, tv2, tv3;
    private Button btSave;
    private ImageView ivAdd1;
    private EditText et1;
    /**
     * todayData is fixed in init and used for each fetch. weight holds the last typed text, from
     * the save click until the save response.
     */
    private String todayData, weight;
    private List<WeightDataBean> list;
    /**
     * Read from the extra "result", false when absent; when true, a successful save skips the
     * toast and returns the weight to the caller.
     */
    private boolean forResult;

    @Override
    protected void onSuccess(JSONObject result, int what, boolean isCache) throws JSONException {
        ConsTants.fail(this, result);
        switch (what) {
            case 100:// 获取每天的体重数据
                Gson gson = new Gson();
                if (result.has("results")) {
                    list = gson.fromJson(
                            result.getJSONArray("results").toString(),
                            new TypeToken<List<WeightDataBean>>() {
                            }.getType());
                    // A missing key, a null parse and an empty list all become a one-element list
                    // holding a default WeightDataBean, so the get(0) calls below always find an
                    // element.
                    if (list == null || list.size() == 0) {
                        list = new ArrayList<>();
                        list.add(new WeightDataBean());
                    }
                } else {
                    list = new ArrayList<>();
                    list.add(new WeightDataBean());
                }

                // A weight of zero or below shows as blank, and tv1's text then decides the rest.
                // With weight 0, tv1 is empty, so tv3 is cleared while tv2 keeps its previous
                // text.
                tv1.setText(list.get(0).weight <= 0 ? "" : list.get(0).weight + "");
                if (!TextUtils.isEmpty(tv1.getText().toString())) {
                    tv2.setText(list.get(0).BMI + "");
                    // A positive variation gets a "+" prefix and its own color. A variation of
                    // zero or less is printed as its own string, so a negative value keeps its
                    // minus sign.
                    if (list.get(0).variation > 0) {
                        tv3.setTextColor(Color.parseColor("#e17363"));
                        tv3.setText("+" + list.get(0).variation);
                    } else {
                        if (list.get(0).variation > 0) {
                            tv3.setText("-" + list.get(0).variation);
                            tv3.setTextColor(Color.parseColor("#2caf61"));
                        } else {
                            tv3.setText(list.get(0).variation + "");
                            tv3.setTextColor(Color.parseColor("#2caf61"));
                        }
                    }
                } else {
                    tv3.setText("");
                }
                break;
            case 101:// 保存体重
                if (!ConsTants.fail(this, result)) {
                    // The toast appears only when the screen stays open; when returning a result
                    // it is skipped and the screen closes instead.
                    if (!forResult) {
                        Utils.toastShort(mContext, "保存成功");
                    }
                    // The fetch of today's record runs even when the screen is about to finish.
                    getTodayWeightData();
                    if (forResult) {
                        Intent intent = new Intent();
                        // The result is the raw typed text, for example "65.5", not a parsed
                        // number.
                        intent.putExtra("result", weight);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int what) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);
        init();
        event();
    }

    private void init() {
        forResult = getIntent().getBooleanExtra("result", false);
        // The date is a four-digit year, month and day joined with dashes; it is used as both ends
        // of the fetch range.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("记体重");
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("历史记录");
        tvData = (TextView) findViewById(R.id.tvDate);
        tvData.setText(todayData);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        btSave = (Button) findViewById(R.id.btSave);
        ivAdd1 = (ImageView) findViewById(R.id.add1);
        et1 = (EditText) findViewById(R.id.et1);
    }

    /**
     * 获取当天的数据
     */
    private void getTodayWeightData() {
        // When not logged in, no request is made and the three text views keep their current text.
        if (ConsTants.isLogin) {
            setHasToken(new String[]{"from", "to"}, new String[]{todayData, todayData});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.weightHistory, new String[]{}, new String[]{}, 100);
        }
    }

    private void event() {
        llBack.setOnClickListener(this);
        tvData.setOnClickListener(this);
        btSave.setOnClickListener(this);
        ivAdd1.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        getTodayWeightData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvDate:
                DateView.showDialog(this,tvData);
                break;
            case R.id.btSave:
                String day = tvData.getText().toString();
                weight = et1.getText().toString();
                // Empty input stops here with a toast and sends nothing. Input of only spaces is
                // not empty and is still sent.
                if (TextUtils.isEmpty(weight)) {
                    Utils.toastShort(mContext, "您还没有输入体重");
                    return;
                }
                setHasToken(new String[]{"day", "weight"}, new String[]{day, weight});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.weightSave, new String[]{}, new String[]{}, 101);
                // The input is reset and hidden as soon as the request is sent, before the
                // response arrives, so a failed save still loses the typed text.
                ivAdd1.setVisibility(View.VISIBLE);
                et1.setText("");
                et1.setVisibility(View.GONE);
                break;
            case R.id.add1:
                // Swaps the add icon for the input field and forces the soft keyboard up for it.
                ivAdd1.setVisibility(View.GONE);
                et1.setVisibility(View.VISIBLE);
                et1.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et1, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.tvRight:
                Intent intent = new Intent(this, WeightHisActivity.class);
                startActivity(intent);
                break;
        }
    }
}
