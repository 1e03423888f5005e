/*
 * Lets the user edit three blood sugar thresholds kept in SharedPreferences under "values" as
 * "min:aver:max", with a default of 4.4:7.0:10.0. init parses the stored string, builds picker
 * choices from 3.0 to 32.9 in steps of 0.1, and prepares one SelectSugar picker. Each row click
 * records which threshold is being edited and shows the picker. getShowText enforces min < aver <
 * max, then saves all three values and sets RESULT_OK.
 */
package com.book.douziit.jinmoer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.SelectSugar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSugarAverActivity extends NetWorkActivity implements View.OnClickListener, SelectSugar.TextListener {


    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll3;
    private TextView tvValue1;
    private TextView tvValue2;
    private TextView tvValue3;
    private SelectSugar selectSugar;
    private ArrayList<String> arrayList;
    /**
     * Which threshold getShowText updates: 1 is min, 2 is aver, 3 is max.
     */
    private int item;
    private String values;
    private SharedPreferences sp;
    private String min;
    private String max;
    private String aver;

    @Override
    protected void onSuccess(JSONObject result, int type, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String responseString, int type) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_aver);
        setTitleAndBack("更改标准");
        init();
    }

    private void init() {
        sp = ConsTants.initSp(this);
        values = sp.getString("values", "4.4:7.0:10.0");
        arrayList = new ArrayList<>();
        // Values 30 to 329 divided by 10.0 give 300 choices, "3.0" to "32.9". Dividing an integer
        // avoids the drift that repeatedly adding 0.1 would build up.
        for (int i = 30; i < 330; i++) {
            double a = i / 10.0;
            arrayList.add("" + a);
        }
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        tvValue1 = (TextView) findViewById(R.id.tvValue1);
        tvValue2 = (TextView) findViewById(R.id.tvValue2);
        tvValue3 = (TextView) findViewById(R.id.tvValue3);
        if (!TextUtils.isEmpty(values)) {
            if (values.contains(":")) {
                String[] arr = values.split(":");
                // Only a stored value with exactly three parts fills the fields and labels.
                if (arr != null && arr.length == 3) {
                    min = arr[0];
                    aver = arr[1];
                    max = arr[2];
                    tvValue1.setText("<" + min + "mmol/L");
                    tvValue2.setText("<" + aver + "mmol/L");
                    tvValue3.setText("<" + max + "mmol/L");
                }
            }
        }
        selectSugar = new SelectSugar();
        selectSugar.showSelectPop(this, arrayList, this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll1:
                item = 1;
                selectSugar.show();
                break;
            case R.id.ll2:
                item = 2;
                selectSugar.show();
                break;
            case R.id.ll3:
                item = 3;
                selectSugar.show();
                break;
        }
    }

    @Override
    public void getShowText(String data, int position) {
        if (item == 1) {
            // A choice is checked against its neighbors and rejected before saving, e.g. with
            // 4.4:7.0:10.0, picking 7.0 for the first row fails because 7.0 >= 7.0.
            if (Double.parseDouble(data) >= Double.parseDouble(aver)) {
                Utils.toastShort(this, "低血糖标准不能超过高血糖标准");
                return;
            } else {
                min = data;
                tvValue1.setText("<" + data + "mmol/L");
            }
        } else if (item == 2) {
            if (Double.parseDouble(data) <= Double.parseDouble(min)) {
                Utils.toastShort(this, "高血糖标准不能低于低血糖标准");
                return;
            } else if (Double.parseDouble(data) >= Double.parseDouble(max)) {
                Utils.toastShort(this, "高血糖标准不能高于餐后高血糖标准");
                return;
            } else {
                aver = data;
                tvValue2.setText("<" + data + "mmol/L");
            }
        } else if (item == 3) {
            if (Double.parseDouble(data) <= Double.parseDouble(aver)) {
                Utils.toastShort(this, "高血糖标准不能低于低血糖标准");
                return;
            } else {
                max = data;
                tvValue3.setText("<" + data + "mmol/L");
            }
        }
        // All three are written together so the stored string keeps the min:aver:max order that
        // init reads back.
        sp.edit().putString("values", min + ":" + aver + ":" + max).commit();
        setResult(RESULT_OK);
    }
}
