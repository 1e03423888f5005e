/*
 * Lets the user type a blood sugar value for today and pick one of eight periods, then posts day,
 * amount and period to URLConnection.sugarSave with request code 100. A reply on that code that
 * ConsTants.fail does not reject shows a toast and closes with RESULT_OK.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.UnderGraySelectString;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动输入血糖：数值 + 时段，保存到 SugarSave
 */
public class ShuRuSugarActivity extends NetWorkActivity implements View.OnClickListener {
    private EditText etValue;
    private TextView tvDate, tvPeriod, tvSave;
    // 时段 1-8，与血糖历史的八个时段一一对应
    private String[] periods = new String[]{"空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨"};
    /**
     * The period number, 1 to 8, that is sent to the server; its label is periods[period - 1].
     */
    private int period;
    private String todayData;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        if (where == 100 && !ConsTants.fail(this, result)) {
            Utils.toastShort(mContext, "保存成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuru_sugar);
        setTitleAndBack("手动输入");
        // The date is fixed when the screen opens, so a value saved after midnight still carries
        // the opening day, in yyyy-MM-dd form.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Maps Utils' current period onto odd slots: 1→1, 2→3, 3→5, 4→7, shown as labels 0, 2, 4
        // and 6. getCurrentPeriod must return 1 to 4 for periods[period - 1] to stay inside the
        // eight labels.
        period = 2 * Utils.getCurrentPeriod() - 1;
        etValue = (EditText) findViewById(R.id.etValue);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvPeriod = (TextView) findViewById(R.id.tvPeriod);
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvDate.setText(todayData);
        tvPeriod.setText(periods[period - 1]);
        tvPeriod.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPeriod:
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < periods.length; i++) {
                    list.add(periods[i]);
                }
                UnderGraySelectString.showSelectPop(this, list, new UnderGraySelectString.TextListener() {
                    @Override
                    public void getShowText(String showText, int position) {
                        // Popup positions start at 0 and period at 1: picking the third entry,
                        // position 2, stores 3.
                        period = position + 1;
                        tvPeriod.setText(showText);
                    }
                });
                break;
            case R.id.tvSave:
                String value = etValue.getText().toString().trim();
                // Only emptiness is checked; the trimmed text is sent as typed, without being
                // parsed as a number.
                if (TextUtils.isEmpty(value)) {
                    Utils.toastShort(mContext, "请输入血糖值");
                    return;
                }
                setHasToken(new String[]{"day", "amount", "period"}, new String[]{todayData, value, period + ""});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.sugarSave, new String[0], new String[0], 100);
                break;
        }
    }
}
