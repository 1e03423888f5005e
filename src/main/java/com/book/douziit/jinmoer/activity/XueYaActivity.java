/*
 * Records blood pressure for one date: it shows that day's morning and afternoon readings from the
 * server and lets the user enter and post a new high/low pair for a chosen period. Each request
 * goes out through sendConnection with a request code, and onSuccess branches on it: 100 is the
 * day's history and 101 is a save. The date text in tvData is the state that both the load and the
 * save read, so picking a new date triggers a reload. After a save succeeds, the day is fetched
 * again. If the screen was opened with the "result" extra, it also hands "low/high" back to the
 * caller and closes.
 */
package com.book.douziit.jinmoer.activity;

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
import com.book.douziit.jinmoer.activity.history.XueYaHisActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.BpBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XueYaActivity extends NetWorkActivity implements View.OnClickListener {

    private TextView tvData , tv2 , tv3 , tvMon , tvAft , tvTitle , tvRight ;
    private LinearLayout llBack;
    private String todayData ;
    private String high;
    private String low ;
    /**
     * Period sent with a save: 1 is morning and 2 is afternoon. It starts at 1 to match the
     * morning tab and changes only through the tvMon/tvAft clicks.
     */
    private int period = 1;

    private Button btSave ;
    private ImageView ivAdd1 , ivAdd2 ;
    private EditText et1 , et2 ;

    /**
     * Records parsed from the latest history response, which holds at most one entry per slot when
     * shown.
     */
    private List<BpBean> list;
    /**
     * True when the caller passed "result", meaning a successful save must return the reading and
     * finish.
     */
    private boolean forResult ;

    @Override
    protected void onSuccess(JSONObject jsonObject, int where, boolean fromCache) throws JSONException {
        ConsTants.fail(this, jsonObject);
        if(where == 100){
            // Both slots are cleared first, so a day with no records, or a response without
            // "results", shows blank readings.
            tv2.setText("");
            tv3.setText("");
            Gson gson = new Gson();
            if(jsonObject.has("results")){
                list = gson.fromJson(jsonObject.getJSONArray("results").toString() ,
                        new TypeToken<List<BpBean>>(){}.getType());
                if(list != null && list.size() > 0){
                    // With a single record, period 1 goes to tv2 and any other period goes to tv3,
                    // and the other slot is blanked. For example, {period 2, low 80, high 120}
                    // shows "80/120" in tv3.
                    if(list.size() == 1){
                        int statu = list.get(0).period ;
                        if(statu == 1){//早上
                            tv2.setText(list.get(0).low + "/" + list.get(0).high);
                            tv3.setText("");
                        }else{//下午
                            tv2.setText("");
                            tv3.setText(list.get(0).low + "/" + list.get(0).high);
                        }
                    }else if(list.size() == 2){
                        for(int i=0 ; i <list.size() ; i++){
                            int statu = list.get(i).period ;
                            if(statu == 1){
                                tv2.setText(list.get(i).low + "/" + list.get(i).high);
                            }else{//下午
                                tv3.setText(list.get(i).low + "/" + list.get(i).high);
                            }
                        }
                    }
                }
            }
        }else if(where == 101){
            // Only a non-failed save response counts as success. The reload keeps the displayed
            // slots in step with what was just stored.
            if(!ConsTants.fail(this, jsonObject)){
                Utils.toastShort(mContext , "保存成功");
                getTodayBpData();
                if(forResult){
                    Intent intent = new Intent();
                    // high and low still hold the strings captured when Save was pressed, even
                    // though the inputs have since been cleared.
                    intent.putExtra("values" , low + "/" + high);
                    setResult(RESULT_OK , intent);
                    XueYaActivity.this.finish();
                }
            }
        }
    }

    @Override
    protected void onFailure(String string, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xueya);
        init() ;
        event() ;
    }

    private void init(){
        // Defaults to false when the extra is absent, so a normal launch stays open after saving.
        forResult = getIntent().getBooleanExtra("result" , false);
        // Today's date as yyyy-MM-dd, for example 2-digit month and day. It is both the initial
        // label and the first day queried.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("记血压");
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("历史记录");
        tvData = (TextView) findViewById(R.id.tvDate);
        tvData.setText(todayData);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tvMon = (TextView) findViewById(R.id.tvMon);
        tvAft = (TextView) findViewById(R.id.tvAft);
        btSave = (Button) findViewById(R.id.btSave);
        ivAdd1 = (ImageView) findViewById(R.id.add1);
        et1 = (EditText) findViewById(R.id.et1);
        ivAdd2 = (ImageView) findViewById(R.id.add2);
        et2 = (EditText) findViewById(R.id.et2);
    }

    private void event(){
        llBack.setOnClickListener(this);
        tvData.setOnClickListener(this);
        btSave.setOnClickListener(this);
        tvMon.setOnClickListener(this);
        tvAft.setOnClickListener(this);
        ivAdd1.setOnClickListener(this);
        ivAdd2.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // The first load runs after the listeners are attached and uses the date just written into
        // tvData.
        getTodayBpData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llBack:
                this.finish();
                break;
            case R.id.tvDate:
                // The picked date string replaces the label, and the reload then queries that new
                // day.
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        tvData.setText(data);
                        getTodayBpData();
                    }
                });
                break;
            case R.id.btSave:
                //保存
                high = et1.getText().toString();
                low = et2.getText().toString();
                String day = tvData.getText().toString();
                // Empty checks come before parsing, so a blank field stops here with a prompt.
                if(TextUtils.isEmpty(high)){
                    Utils.toastShort(mContext , "您还没有输入高压值");
                    return;
                }
                if(TextUtils.isEmpty(low)){
                    Utils.toastShort(mContext , "您还没有输入低压值");
                    return;
                }
                int max = Integer.parseInt(high);
                int min = Integer.parseInt(low);
                // Low must be strictly below high. For example, 120/80 passes, while 80/80 and
                // 90/100 are rejected.
                if(min >= max){
                    Utils.toastShort(mContext , "低压值不能大于或等于高压");
                    return;
                }
                // The inputs collapse back to their add icons and are emptied before the request
                // is sent. The reading survives only in high, low and day.
                ivAdd1.setVisibility(View.VISIBLE);
                et1.setText("");
                et1.setVisibility(View.GONE);
                ivAdd2.setVisibility(View.VISIBLE);
                et2.setText("");
                et2.setVisibility(View.GONE);
                // The request keys pair by index with vals. The period is sent as text, for
                // example "2".
                String [] k = new String[]{"day" , "hight" , "low" , "period"};
                String [] vals = new String[]{day , high , low , ""+period};
                setHasToken(k , vals );
                // All parameters go through setHasToken. The 101 code routes the reply to the save
                // branch of onSuccess.
                sendConnection(HttpRequest.HttpMethod.POST , URLConnection.BpSave , new String[0]
                        , new String[0] , 101);
                break;
            case R.id.add1:
                ivAdd1.setVisibility(View.GONE);
                et1.setVisibility(View.VISIBLE);
                // Focus is moved to the input before forcing the soft keyboard, so typing lands in
                // et1.
                et1.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et1 , InputMethodManager.SHOW_FORCED);
                break;
            case R.id.add2:
                ivAdd2.setVisibility(View.GONE);
                et2.setVisibility(View.VISIBLE);
                et2.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm2.showSoftInput(et2 , InputMethodManager.SHOW_FORCED);
                break;
            case R.id.tvMon:
                // Selects morning. The two tabs swap text colour and background so that the
                // selected one is highlighted.
                period = 1 ;
                tvMon.setTextColor(Color.parseColor("#ffffff"));
                tvAft.setTextColor(Color.parseColor("#666666"));
                tvMon.setBackgroundResource(R.drawable.xueya1);
                tvAft.setBackgroundResource(R.drawable.xueya2);
                break;
            case R.id.tvAft:
                period = 2 ;
                tvMon.setTextColor(Color.parseColor("#666666"));
                tvAft.setTextColor(Color.parseColor("#ffffff"));
                tvMon.setBackgroundResource(R.drawable.xueya2);
                tvAft.setBackgroundResource(R.drawable.xueya1);
                break;
            case R.id.tvRight:
                Intent intent = new Intent(this , XueYaHisActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Loads the readings for the date shown in tvData, but only while logged in. With "from" and
     * "to" both set to that date, the range covers exactly one day, and code 100 sends the reply
     * to the display branch.
     */
    private void getTodayBpData(){
        if(ConsTants.isLogin){
            String [] k = new String[]{"from" , "to"};
            String day = tvData.getText().toString();
            String [] v = new String[]{day , day};
            setHasToken(k , v );
            sendConnection(HttpRequest.HttpMethod.POST , URLConnection.BpHistory , new String[0]
                    , new String[0] , 100);
        }
    }

}
