/*
 * Runs a medication-plan screen whose server replies all arrive in onSuccess, split by the where
 * code: 100 for the tip list plus reminder string, 1000 for the four slot flags of the day in
 * tvDate, 1001 for the flag history between tvStart and tvEnd, 1 for adding a reminder time and
 * 101 for a flag update. On create it fires the 100, 1000 and 1001 loads if logged in, and date
 * picks or slot taps trigger further loads. The chosen dates live only in the TextViews, and every
 * request reads them back from there. Reminder times are kept as one comma-separated string in
 * SharedPreferences under "clock" + ConsTants.uid.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.AddTimeActivity;
import com.book.douziit.jinmoer.activity.MiddleTypeActivity;
import com.book.douziit.jinmoer.adapter.MiddleStatuAdapter;
import com.book.douziit.jinmoer.adapter.MiddleTipsAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.MedTipsBean;
import com.book.douziit.jinmoer.bean.UseMiddleStatu;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView2;
import com.book.douziit.jinmoer.view.MyListview;
import com.book.douziit.jinmoer.view.TimeSelect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UseMiddleActivity extends NetWorkActivity implements View.OnClickListener {
    private LinearLayout llBack;
    private TextView tvTitle,tvRecord,tvDate,tvTip1,tvTip2,tvTip3,tvTip4;
    private TextView tvStart,tvEnd,tvSet;
    private ImageView iv1,iv2,iv3,iv4,ivSet,ivClock;
    private LinearLayout llShowFour;
    private LinearLayout llMor,llNoon,llDin,llSleep;
    /**
     * Both are yyyy-MM-dd text. todayData seeds tvDate and tvEnd, and startData (from
     * Utils.getDateBefore(15,0)) seeds tvStart.
     */
    private String todayData,startData;
    private MyListview lv1,lv2;
    /**
     * Per-slot flags for breakfast, lunch, dinner and bedtime: 0 means unrecorded and 1 means
     * taken. -1 is stored after a slot shows "forgot", so the next tap's ++ wraps it back to 0.
     */
    private int morningStatu,noonStatu,dinnerStatu,bedtimeStatu;
    private MiddleTipsAdapter middleTipsAdapter;
    private MiddleStatuAdapter adapter;
    private SharedPreferences sp;
    private Intent intent;
    private List<MedTipsBean> tipList;
    /**
     * Comma-separated reminder times mirrored into preferences. It starts empty, so the first
     * append in the where 1 branch gets no leading comma.
     */
    private String remind = "";
    /**
     * selectDay holds the one-day reply, of which only the first entry is read. selectDayList
     * holds the range reply shown in lv2.
     */
    private List<UseMiddleStatu> selectDay,selectDayList;
    /**
     * The last time picked in setClock, kept until the where 1 reply arrives so it can be appended
     * to remind.
     */
    private String tipTime;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean isCache) throws JSONException {
        // Every reply except where 100 goes through ConsTants.fail first. The where 1 and 101
        // branches call it again for their own success check.
        if (where != 100){
            ConsTants.fail(this,result);
        }
        Gson gson = new Gson();
        if (where == 100){
            tipList = new ArrayList<>();
            // The remind key is optional. When it is present, its value replaces the in-memory
            // string and is written to preferences under clock+uid.
            if (result.has("remind")) {
                remind = result.optString("remind");
                if (remind == null) {
                    remind = "";
                }else{
                    sp.edit().putString("clock"+ ConsTants.uid,remind).commit();
                }
            }
            // A missing results array and a null Gson result both become an empty list, so setData
            // always receives a list.
            if (result.has("results")){
                tipList = gson.fromJson(result.getJSONArray("results")
                        .toString(),new TypeToken<List<MedTipsBean>>(){}.getType());
                if (tipList == null){
                    tipList = new ArrayList<>();
                }
            }else{
                tipList = new ArrayList<>();
            }
            middleTipsAdapter.setData(tipList);
        }else if (where == 1){//插入提醒
            if (!ConsTants.fail(this,result)) {
                Utils.toastShort(mContext, "新增成功");
            }
            if (TextUtils.isEmpty(remind)){
                remind = tipTime;
            }else{
                remind += "," + tipTime ;
            }
            sp.edit().putString("clock"+ ConsTants.uid,remind).commit();
        }else if (where == 101){
            if (!ConsTants.fail(this,result)) {
                getHisDayStatu();
            }
        }else if (where == 1000){//一天的用药情况
            selectDay = new ArrayList<>();
            if (result.has("results")){
                selectDay = gson.fromJson(result.getJSONArray("results")
                        .toString(),new TypeToken<List<UseMiddleStatu>>(){}.getType());
            }
            if (selectDay == null){
                selectDay = new ArrayList<>();
            }
            // No record for that day resets all four slots to unrecorded, both the fields and the
            // icons.
            if (selectDay.size() == 0){
                morningStatu = 0;
                noonStatu = 0;
                dinnerStatu = 0;
                bedtimeStatu = 0;
                setTodayStatus(0,0);
                setTodayStatus(0,1);
                setTodayStatus(0,2);
                setTodayStatus(0,3);
            }else{
                // Only the first entry is used, and its four fields map to positions 0–3. A null
                // entry leaves the previous flags and icons unchanged.
                UseMiddleStatu bean = selectDay.get(0);
                if ( bean != null){
                    morningStatu = bean.早餐;
                    noonStatu = bean.午餐;
                    dinnerStatu = bean.晚餐;
                    bedtimeStatu = bean.睡前;
                    setTodayStatus(morningStatu,0);
                    setTodayStatus(noonStatu,1);
                    setTodayStatus(dinnerStatu,2);
                    setTodayStatus(bedtimeStatu,3);
                }
            }
        }else if (where == 1001){//一段时间的用药情况
            selectDayList = new ArrayList<>();
            if (result.has("results")){
                selectDayList = gson.fromJson(result.getJSONArray("results")
                        .toString(),new TypeToken<List<UseMiddleStatu>>(){}.getType());
            }
            if (selectDayList == null){
                selectDayList = new ArrayList<>();
            }
            adapter.setData(selectDayList);
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useyao);
        init();
        event();
    }
    private void init() {
        sp = ConsTants.initSp(this);
        // The pattern yyyy-MM-dd matters, because the date dialog result is compared with this
        // string by equals to decide the tvRecord label.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        startData = Utils.getDateBefore(15,0);
        // The title bar's ivMore icon becomes a clock button, and tapping it opens
        // AddTimeActivity.
        ivClock = (ImageView) findViewById(R.id.ivMore);
        ivClock.setImageResource(R.mipmap.clock_xian);
        ivClock.setVisibility(View.VISIBLE);
        ivClock.setOnClickListener(this);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRecord = (TextView) findViewById(R.id.tvRecord);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText(todayData);
        tvTip1 = (TextView) findViewById(R.id.tvTip1);
        tvTip2 = (TextView) findViewById(R.id.tvTip2);
        tvTip3 = (TextView) findViewById(R.id.tvTip3);
        tvTip4 = (TextView) findViewById(R.id.tvTip4);

        tvStart = (TextView) findViewById(R.id.startTime);
        tvEnd = (TextView) findViewById(R.id.endTime);
        tvSet = (TextView) findViewById(R.id.tvSet);
        ivSet = (ImageView) findViewById(R.id.ivSet);
        llShowFour = (LinearLayout) findViewById(R.id.llShowFour);
        tvSet.setOnClickListener(this);
        ivSet.setOnClickListener(this);

        tvStart.setText(startData);
        tvEnd.setText(todayData);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        llMor = (LinearLayout) findViewById(R.id.llMor);
        llNoon = (LinearLayout) findViewById(R.id.llNoon);
        llDin = (LinearLayout) findViewById(R.id.llDin);
        llSleep = (LinearLayout) findViewById(R.id.llSleep);
        lv1 = (MyListview) findViewById(R.id.lv1);
        middleTipsAdapter = new MiddleTipsAdapter(this);
        lv1.setAdapter(middleTipsAdapter);
        lv2 = (MyListview) findViewById(R.id.lv2);
        adapter = new MiddleStatuAdapter(this);
        lv2.setAdapter(adapter);
        tvTitle.setText("用药方案");
    }

    private void event() {
        llBack.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        llMor.setOnClickListener(this);
        llNoon.setOnClickListener(this);
        llDin.setOnClickListener(this);
        llSleep.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);

        // The three loads run only for a logged-in user. Otherwise the lists stay empty and every
        // slot stays at its default 0.
        if (ConsTants.isLogin){
            getHisData(100);
            getOneDayStatu();
            getHisDayStatu();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.llBack:
                finish();
                break;
            case R.id.tvDate:
                // After a date pick, the slots and the where 100 data reload for that day. Today
                // shows a fixed label. Any other day shows its last five characters, the MM-dd
                // part.
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String date) {
                        tvDate.setText(date);
                        if (date.equals(todayData)){
                            tvRecord.setText("记录今日用药");
                        }else{
                            tvRecord.setText(date.substring(date.length() - 5,date.length()) + "日用药记录");
                        }
                        getOneDayStatu();
                        getHisData(100);
                    }
                });
                break;
            case R.id.startTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String resultData) {
                        // Dates compare as integers once the dashes are dropped. yyyy-MM-dd
                        // becomes yyyyMMdd, whose numeric order matches calendar order. A start
                        // later than tvEnd is refused with a toast and nothing reloads; an equal
                        // date is accepted.
                        int thisNum = Integer.parseInt(tvEnd.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(resultData.replace("-", ""));
                        if (resultNum > thisNum) {
                            Utils.toastShort(mContext,"开始时间不能大于结束时间");
                        }else{
                            tvStart.setText(resultData);
                            getHisDayStatu();
                        }
                    }
                });
                break;
            case R.id.endTime:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String resultData) {
                        // This mirrors the start check: an end before tvStart is refused, and an
                        // end equal to the start is accepted.
                        int thisNum = Integer.parseInt(tvStart.getText().toString().replace("-", ""));
                        int resultNum = Integer.parseInt(resultData.replace("-", ""));
                        if (resultNum < thisNum) {
                            Utils.toastShort(mContext,"结束时间不能小于开始时间");
                        }else{
                            tvEnd.setText(resultData);
                            getHisDayStatu();
                        }
                    }
                });
                break;
            case R.id.iv1:
                // Tap cycle: 0 becomes 1, is posted as 1 and shows taken. 1 becomes 2, is posted
                // as 2, shows forgot and is stored as -1. The next tap gives 0, is posted as 0 and
                // shows unrecorded. The icon changes at once, without waiting for the reply.
                morningStatu++;
                changeMedStatu(morningStatu,1);
                if (morningStatu == 0){
                    iv1.setImageResource(R.mipmap.yao1);
                    tvTip1.setText("点击记录");
                }else if(morningStatu == 1){
                    iv1.setImageResource(R.mipmap.yao3);
                    tvTip1.setText("已用药");
                }else{
                    iv1.setImageResource(R.mipmap.yao2);
                    tvTip1.setText("忘用药");
                    morningStatu = -1;
                }
                break;
            case R.id.iv2:
                // Same cycle as the breakfast slot, posted with plantype 2.
                noonStatu++;
                changeMedStatu(noonStatu,2);
                if (noonStatu == 0){
                    tvTip2.setText("点击记录");
                    iv2.setImageResource(R.mipmap.yao1);
                }else if(noonStatu == 1){
                    tvTip2.setText("已用药");
                    iv2.setImageResource(R.mipmap.yao3);
                }else{
                    tvTip2.setText("忘用药");
                    iv2.setImageResource(R.mipmap.yao2);
                    noonStatu = -1;
                }
                break;
            case R.id.iv3:
                // Same cycle, posted with plantype 3.
                dinnerStatu++;
                changeMedStatu(dinnerStatu,3);
                if (dinnerStatu == 0){
                    tvTip3.setText("点击记录");
                    iv3.setImageResource(R.mipmap.yao1);
                }else if(dinnerStatu == 1){
                    tvTip3.setText("已用药");
                    iv3.setImageResource(R.mipmap.yao3);
                }else{
                    tvTip3.setText("忘用药");
                    iv3.setImageResource(R.mipmap.yao2);
                    dinnerStatu = -1;
                }
                break;
            case R.id.iv4:
                // Same cycle, posted with plantype 4.
                bedtimeStatu++;
                changeMedStatu(bedtimeStatu,4);
                if (bedtimeStatu == 0){
                    tvTip4.setText("点击记录");
                    iv4.setImageResource(R.mipmap.yao1);
                }else if(bedtimeStatu == 1){
                    tvTip4.setText("已用药");
                    iv4.setImageResource(R.mipmap.yao3);
                }else{
                    tvTip4.setText("忘用药");
                    iv4.setImageResource(R.mipmap.yao2);
                    bedtimeStatu = -1;
                }
                break;
            // tvSet and ivSet do the same thing: they hide ivSet and reveal llShowFour.
            case R.id.tvSet:
                ivSet.setVisibility(View.GONE);
                llShowFour.setVisibility(View.VISIBLE);
                break;
            case R.id.ivSet:
                ivSet.setVisibility(View.GONE);
                llShowFour.setVisibility(View.VISIBLE);
                break;
            case R.id.llMor:
                // The day and slot number (1–4, matching plantype) reach MiddleTypeActivity
                // through static ConsTants fields rather than intent extras, so both must be set
                // before the start. Request code 404 triggers a where 100 reload when the result
                // is OK.
                ConsTants.MedDay = tvDate.getText().toString();
                ConsTants.MiddleType = "1";
                intent = new Intent(this,MiddleTypeActivity.class);
                startActivityForResult(intent,404);
                break;
            case R.id.llNoon:
                ConsTants.MedDay = tvDate.getText().toString();
                ConsTants.MiddleType = "2";
                intent = new Intent(this,MiddleTypeActivity.class);
                startActivityForResult(intent,404);
                break;
            case R.id.llDin:
                ConsTants.MedDay = tvDate.getText().toString();
                ConsTants.MiddleType = "3";
                intent = new Intent(this,MiddleTypeActivity.class);
                startActivityForResult(intent,404);
                break;
            case R.id.llSleep:
                ConsTants.MedDay = tvDate.getText().toString();
                ConsTants.MiddleType = "4";
                intent = new Intent(this,MiddleTypeActivity.class);
                startActivityForResult(intent,404);
                break;
            case R.id.ivMore:
                // Request code 101 here is an activity request code, distinct from the where code
                // 101 used for replies.
                intent = new Intent(this,AddTimeActivity.class);
                startActivityForResult(intent,101);
                break;
        }
    }

    /**
     * Posts with no body fields. The where code passed in picks the onSuccess branch, so callers
     * pass 100.
     */
    private void getHisData(int where) {
        if (ConsTants.isLogin){
            setHasToken(new String[0], new String[0]);
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugListRecord, new String[0], new String[0], where);
        }
    }

    private void getOneDayStatu() {
        if (ConsTants.isLogin){
            String days = tvDate.getText().toString();
            // from and to are the same day, so the reply covers one date and fills the four slots
            // through where 1000.
            setHasToken(new String[]{"from","to"}, new String[]{days,days});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugListUsedflag, new String[0], new String[0], 1000);
        }
    }
    private void getHisDayStatu() {
        if (ConsTants.isLogin){
            String start = tvStart.getText().toString();
            String end = tvEnd.getText().toString();
            // The range comes from the TextViews, so it is whatever the last accepted start and
            // end picks left there.
            setHasToken(new String[]{"from","to"}, new String[]{start,end});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugListUsedflag, new String[0], new String[0], 1001);
        }
    }

    /**
     * Only RESULT_OK returns act. 404 refetches the where 100 data. 101 rereads remind from
     * preferences, so the next where 1 append builds on the current list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            if (requestCode == 404){
                getHisData(100);
            }else if (requestCode == 101){
                remind = sp.getString("clock"+ConsTants.uid,"");
            }
        }
    }

    //修改用药状态
    private void changeMedStatu(int usedflag, int plantype) {
        // Posts the already incremented flag for the day shown in tvDate, which can be a past day
        // picked in the dialog. plantype 1–4 means breakfast, lunch, dinner and bedtime.
        String day = tvDate.getText().toString();
        setHasToken(new String[]{"day","usedflag","plantype"}, new String[]{day,usedflag+"",plantype+""});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugUpdateUsedflag, new String[0], new String[0], 101);
    }

    /**
     * Applies server flags to one slot, with position 0–3 picking the slot. Values 0 and 1 show as
     * they are. Any other value shows forgot and is stored as -1, so a server 2 leads to the same
     * next tap as a local -1.
     */
    private void setTodayStatus(int statu,int position) {
        if (position == 0){
            morningStatu = statu;
            if (statu == 0){
                tvTip1.setText("点击记录");
                iv1.setImageResource(R.mipmap.yao1);
            }else if(statu == 1){
                tvTip1.setText("已用药");
                iv1.setImageResource(R.mipmap.yao3);
            }else{
                tvTip1.setText("忘用药");
                iv1.setImageResource(R.mipmap.yao2);
                morningStatu = -1;
            }
        }else if (position == 1){
            noonStatu = statu;
            if (statu == 0){
                tvTip2.setText("点击记录");
                iv2.setImageResource(R.mipmap.yao1);
            }else if(statu == 1){
                tvTip2.setText("已用药");
                iv2.setImageResource(R.mipmap.yao3);
            }else{
                tvTip2.setText("忘用药");
                iv2.setImageResource(R.mipmap.yao2);
                noonStatu = -1;
            }
        }else if (position == 2){
            dinnerStatu = statu;
            if (statu == 0){
                tvTip3.setText("点击记录");
                iv3.setImageResource(R.mipmap.yao1);
            }else if(statu == 1){
                tvTip3.setText("已用药");
                iv3.setImageResource(R.mipmap.yao3);
            }else{
                tvTip3.setText("忘用药");
                iv3.setImageResource(R.mipmap.yao2);
                dinnerStatu = -1;
            }
        }else if (position == 3){
            bedtimeStatu = statu;
            if (statu == 0){
                tvTip4.setText("点击记录");
                iv4.setImageResource(R.mipmap.yao1);
            }else if(statu == 1){
                tvTip4.setText("已用药");
                iv4.setImageResource(R.mipmap.yao3);
            }else{
                tvTip4.setText("忘用药");
                iv4.setImageResource(R.mipmap.yao2);
                bedtimeStatu = -1;
            }
        }
    }

    /**
     * Shows a time picker and splits its text on ':', so "07:45" posts hour "07" and minute "45".
     * tipTime keeps the whole text for the where 1 reply to append.
     */
    public void setClock() {
        TimeSelect.showSelectPop(this, new TimeSelect.TextListener() {
            @Override
            public void getShowText(String text) {
                String hour = text.split(":")[0];
                String minute = text.split(":")[1];
                tipTime = text;
                setHasToken(new String[]{"hour","minute"}, new String[]{hour,minute});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugSetItem, new String[0], new String[0], 1);
            }
        });
    }

}
