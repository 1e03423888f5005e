/*
 * Records one numeric amount per day: it shows today's stored value, accepts a new value for a
 * chosen date, and links to a history screen. At start, event fetches today's record under code
 * 100, and onSuccess puts the first result's amount into tv1 or clears it. Saving posts day and
 * amount under code 101. On success the screen fetches today's value again, and when it was
 * started with the boolean extra "result" it also returns the typed amount under "values" and
 * finishes. The amount field carries the typed text from the click to the save response.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Context;
import android.content.Intent;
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
import com.book.douziit.jinmoer.activity.history.ThxhdbHisActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.ThxhdbBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThxhdbActivity extends NetWorkActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle, tvData, tvRight, tv1;
    private Button btSave;
    private ImageView ivAdd1;
    private EditText et1;
    /**
     * Fixed once in init from the device clock; the fetch always uses it, while a save uses
     * whatever date tvData shows.
     */
    private String todayData;
    /**
     * Read from the extra "result", false when absent; decides whether a successful save also
     * returns a result and closes.
     */
    private boolean forResult;

    @Override
    protected void onSuccess(JSONObject result, int what, boolean isCache) throws JSONException {
        ConsTants.fail(this, result);
        switch (what) {
            case 100:
                Gson gson = new Gson();
                // tv1 is cleared in three cases: there is no "results" key, the parse gives null,
                // or the list is empty. Otherwise only the first record's amount is shown,
                // formatted by Utils.formatDecimal.
                if (result.has("results")) {
                    list = gson.fromJson(
                            result.getJSONArray("results").toString(),
                            new TypeToken<List<ThxhdbBean>>() {
                            }.getType());
                    if (list != null && list.size() > 0) {
                        tv1.setText(Utils.formatDecimal(list.get(0).amount));
                    }else {
                        tv1.setText("");
                    }
                } else {
                    tv1.setText("");
                }
                break;
            case 101:
                boolean fail = ConsTants.fail(this, result);
                if (!fail) {
                    // The fetch of today's value runs even when the screen is about to finish.
                    getTodayCruorinData();
                    Utils.toastShort(mContext,"保存成功");
                    if (forResult){
                        Intent intent = new Intent();
                        // This is the raw text typed before the request was sent, not a value read
                        // from the response.
                        intent.putExtra("values",amount);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int what) {

    }

    /**
     * Holds the latest parsed fetch result; only element 0 is ever read.
     */
    private List<ThxhdbBean> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thxhdb);
        init();
        event();
    }

    private void init() {
        forResult = getIntent().getBooleanExtra("result", false);
        // Formats the date as a four-digit year, then month and day, joined with dashes, which is
        // the format sent as from and to.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("糖化血红蛋白");
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("历史记录");
        tvData = (TextView) findViewById(R.id.tvDate);
        tvData.setText(todayData);
        tv1 = (TextView) findViewById(R.id.tv1);
        btSave = (Button) findViewById(R.id.btSave);
        ivAdd1 = (ImageView) findViewById(R.id.add1);
        et1 = (EditText) findViewById(R.id.et1);
    }

    private void event() {
        llBack.setOnClickListener(this);
        tvData.setOnClickListener(this);
        btSave.setOnClickListener(this);
        ivAdd1.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // The first fetch starts only after init has found tv1, because onSuccess writes to it.
        getTodayCruorinData();
    }

    /**
     * Set on each save click and read back when the save response arrives.
     */
    private String amount;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llBack:
                finish();
                break;
            case R.id.tvDate:
                DateView.showDialog(this, tvData);
                break;
            case R.id.btSave:
                String day = tvData.getText().toString();
                // Empty input stops here with a toast and sends nothing. The text is not trimmed,
                // so input of only spaces still gets sent.
                amount = et1.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    Utils.toastShort(mContext, "您还没有输入任何数值");
                    return;
                }
                setHasToken(new String[]{"day", "amount"}, new String[]{day, amount});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.cruorinSave, new String[]{}, new String[]{}, 101);
                // The input is reset and hidden right after sending and before any response
                // arrives, so the typed text is gone even if the save fails.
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
                {
                    Intent intent = new Intent(this, ThxhdbHisActivity.class);
                    startActivity(intent);
            }
                break;
        }
    }

    private void getTodayCruorinData() {
        // When not logged in, nothing is requested and tv1 keeps its current text.
        if (ConsTants.isLogin) {
            setHasToken(new String[]{"from", "to"}, new String[]{todayData, todayData});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.cruorinHistory, new String[]{}, new String[]{}, 100);
        }
    }
}
