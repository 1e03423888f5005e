/*
 * Exercise log screen for one date: it shows the step count from the local step database, the
 * server's exercise records for the selected date, and a combined energy total. A Timer polls
 * AppDao every 2 seconds while the step toggle is on, and setStep turns the last count into energy
 * and distance. Replies reach onSuccess and onFailure keyed by request id: 100 loads the
 * sport-item catalogue, cached through CacheUtils, and 101 loads the day's records. The fields
 * energy and other keep the step energy and the records' calories, so either update can redraw
 * tvAll as their sum.
 */
package com.book.douziit.jinmoer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.history.SportHisActivity;
import com.book.douziit.jinmoer.adapter.SportTodayAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SportBean;
import com.book.douziit.jinmoer.dao.AppDao;
import com.book.douziit.jinmoer.dao.StepBean;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.Pedometer;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zcw.togglebutton.ToggleButton;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SportActivity extends NetWorkActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle, tvRight, tvData, tvAll, tvLc, tvXh, tvStep,tvDays;
    private ToggleButton tb;
    private LinearLayout llSport;
    private XRecyclerView listview;
    private Intent intent;
    private ImageView ivAdd1;
    private List<StepBean> stepBeanList;
    private Timer timer;
    private AppDao dao;
    private TimerTask task;
    private SportTodayAdapter adapter;
    /**
     * isOn mirrors the "isOn" preference that decides whether step polling runs; hasSensor holds
     * the Pedometer.useSensor() result taken in init.
     */
    private boolean isOn,hasSensor;
    private List<SportBean> todayList;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * other is the rounded calorie sum from the last 101 reply, energy the step energy from
     * setStep, and allEnergy their sum.
     */
    private int other,energy,allEnergy;
    private List<SportBean> sportList;
    /**
     * Dates as yyyy-MM-dd text; selectData is the date whose records are requested and starts as
     * today unless the "data" extra supplies one.
     */
    private String todayData,selectData;
    /**
     * Sport-item names from a reply or the cache; null means no catalogue has been loaded yet,
     * which onClick checks before opening SportItemActivity.
     */
    private ArrayList<String> names;
    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        Log.e("ying","onSuccess===="+result.toString());
        ConsTants.fail(this, result);
        Gson gson = new Gson();
        if(where == 100){
            if(result.has("items")){
                try {
                    // The raw items array is stored with the SportListItem URL as its key, the
                    // same key onFailure and onClick read back when no reply is available.
                    CacheUtils.saveCache(this, URLConnection.SportListItem, result.getJSONArray("items").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                names = new ArrayList<>();
                sportList = gson.fromJson(result.getJSONArray("items").toString(), new TypeToken<List<SportBean>>() {
                }.getType());
                if (sportList != null && sportList.size()>0) {
                    for (int i = 0; i < sportList.size(); i++) {
                        names.add(sportList.get(i).name);
                    }
                }
                Log.e("ying", "我没有报异常");
            }
        }else if(where == 101){
            // Starts empty so that a reply without items clears the list and counts 0 calories
            // from records.
            todayList = new ArrayList<>();
            int all = 0;
            if(result.has("items")){
                todayList = gson.fromJson(result.getJSONArray("items").toString(), new TypeToken<List<SportBean>>() {
                }.getType());
                if(todayList==null){
                    todayList=new ArrayList<>();
                }
                if(todayList.size()>0)
                    for (int i=0;i<todayList.size();i++){
                        // Rounds the running total half up at each step: calories 10.4 then 20.6
                        // give (int)10.9 = 10, then (int)31.1 = 31.
                        all=(int)(all+todayList.get(i).calories+0.5);
                    }
            }
            // Until setStep runs, energy is 0 and this shows the records alone; after that,
            // setStep adds other to the step energy itself.
            tvAll.setText(""+(energy+all));
            adapter.setData(todayList);
            other = all;
        }else if (where==102){
            // Only a save reply that ConsTants.fail accepts reloads the day's records and shows
            // the success toast.
            if (ConsTants.fail(this, result)) return;
            getTodayData();
            Utils.toastShort(mContext,"保存成功");
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        Log.e("ying","onFailure");
        Gson gson = new Gson();
        if(where == 100){
            try {
                // Falls back to the catalogue cached by an earlier success, parsed the same way,
                // so the add button can still open the item screen; a null read leaves names as it
                // was.
                String array = CacheUtils.readCache(this, URLConnection.SportListItem);
                if(array!=null){
                    names = new ArrayList<>();
                    sportList = gson.fromJson(array, new TypeToken<List<SportBean>>() {
                    }.getType());
                    if (sportList != null && sportList.size() > 0) {
                        for (int i = 0; i < sportList.size(); i++) {
                            names.add(sportList.get(i).name);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport);
        selectData = getIntent().getStringExtra("data");
        init();
        event();

    }
    private void init() {
        dao = new AppDao(this);
        sp = ConsTants.initSp(this);
        editor = sp.edit();
        isOn = sp.getBoolean("isOn", false);
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        // getTodayData compares selectData with this string by equals to choose the list header.
        todayData = sdr.format(new Date());
        if (TextUtils.isEmpty(selectData)) {
            selectData = todayData;
        }
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDays = (TextView) findViewById(R.id.tvdays);
        tvTitle.setText("记运动");
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("历史记录");
        tvData = (TextView) findViewById(R.id.tvDate);
        tvData.setText(selectData);
        ivAdd1 = (ImageView) findViewById(R.id.add1);
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvStep = (TextView) findViewById(R.id.tv_step);
        tvXh = (TextView) findViewById(R.id.tv_xiaohao);
        tvLc = (TextView) findViewById(R.id.licheng);
        listview = (XRecyclerView) findViewById(R.id.lv);
        ConsTants.initXrecycleView(this, false, false, listview);
        listview.setNestedScrollingEnabled(false);
        adapter = new SportTodayAdapter(this);
        listview.setAdapter(adapter);
        tb = (ToggleButton) findViewById(R.id.sport_tb);
        llSport = (LinearLayout) findViewById(R.id.llSport);
        // Restores the panel from the saved flag without checking the sensor again; the sensor
        // check runs only when the user turns the toggle on.
        if (isOn) {
            tb.setToggleOn();
            llSport.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            tb.setToggleOff();
            llSport.setVisibility(View.GONE);
        }
        Pedometer pedometer = new Pedometer(this);
        hasSensor = pedometer.useSensor();
        tb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    // Without a step sensor the toggle is pushed back off and the off state is
                    // saved, so turning it on has no lasting effect.
                    if (!hasSensor) {
                        Utils.toastShort(mContext, "您的手机不支持计步");
                        tb.setToggleOff();
                        llSport.setVisibility(View.GONE);
                        editor.putBoolean("isOn", false);
                        editor.commit();
                    } else {
                        startTimer();
                        llSport.setVisibility(View.VISIBLE);
                        editor.putBoolean("isOn", true);
                        editor.commit();
                    }
                } else {
                    stopTimer();
                    llSport.setVisibility(View.GONE);
                    editor.putBoolean("isOn", false);
                    editor.commit();
                }
            }
        });


    }

    // Polls the step database every 2 seconds and shows the latest count
    private void startTimer() {
        // Cancels any earlier timer first, so calling this again from the toggle does not leave
        // two timers polling.
        stopTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so the database read happens off the main thread
                // and only the view update is posted with runOnUiThread.
                stepBeanList = dao.findAll();
                if (stepBeanList != null && stepBeanList.size() > 0) {
                    // The last row returned is taken as the current count; an empty table leaves
                    // the display unchanged.
                    final StepBean bean = stepBeanList.get(stepBeanList.size() - 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStep(bean.stepNum);
                        }
                    });
                }
            }
        };
        // No delay before the first run, then every 2000 ms until stopTimer cancels it.
        timer.schedule(task, 0, 2000);
    }

    private void stopTimer() {
        // Both the Timer and its task are cancelled and cleared, so a later startTimer starts from
        // nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void event() {
        llBack.setOnClickListener(this);
        tvData.setOnClickListener(this);
        ivAdd1.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        // Both requests are sent only when ConsTants.isLogin is true; otherwise the record list
        // stays empty and the catalogue is requested from the add button.
        getSportList();
        getTodayData();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tvDate:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String data) {
                        selectData = data;
                        tvData.setText(data);
                        getTodayData();
                    }
                });
                break;
            case R.id.add1:
                // When not logged in this only requests the catalogue with id 100 and returns; the
                // user has to tap again after the reply has filled names.
                if(!ConsTants.isLogin){
                    setHasToken(new String[]{}, new String[]{});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SportListItem, new String[]{}, new String[]{}, 100);
                    return;
                }
                // If no reply has filled names yet, the cached catalogue is tried before giving up
                // with the network-error toast.
                if (names == null) {
                    try {
                        Gson gson = new Gson();
                        String array = CacheUtils.readCache(this, URLConnection.SportListItem);
                        if (array != null) {
                            names = new ArrayList<>();
                            sportList = gson.fromJson(array, new TypeToken<List<SportBean>>() {
                            }.getType());
                            if (sportList != null && sportList.size() > 0) {
                                for (int i = 0; i < sportList.size(); i++) {
                                    names.add(sportList.get(i).name);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (names == null) {
                    Utils.toastShort(this, "网络错误，请重试");
                    return;
                }
                intent = new Intent(this, SportItemActivity.class);
                // The whole parsed list is sent, cast to Serializable, together with the shown
                // date as "day"; a RESULT_OK return under 404 reloads the records.
                intent.putExtra("string", (Serializable)sportList);
                intent.putExtra("day", tvData.getText().toString());
                startActivityForResult(intent, 404);
                break;
            case R.id.tvRight:
                intent = new Intent(this,SportHisActivity.class);
                startActivityForResult(intent,405);
                break;
        }
    }

    private void getSportList() {
        if (ConsTants.isLogin) {
            setHasToken(new String[]{}, new String[]{});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SportListItem, new String[]{}, new String[]{}, 100);
        }
    }

    private void getTodayData() {
        if (ConsTants.isLogin) {
            // The header reads 今日运动记录 for today and the date followed by 日运动记录 for any other day.
            if(selectData.equals(todayData))
            tvDays.setText("今日运动记录");
            else tvDays.setText(selectData+"日运动记录");
            // from and to are the same date, so the request covers exactly that one day.
            setHasToken(new String[]{"from", "to"}, new String[]{selectData, selectData});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SportHistoryAll, new String[]{}, new String[]{}, 101);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so the timer thread no longer reads the database or posts updates to this
        // activity after it is destroyed.
        stopTimer();
    }

    private void setStep(int step) {
        tvStep.setText("" + step);
        // Energy is 0.0004 × steps × 65, truncated: 1000 steps give 26, while 10 steps give 0.26,
        // which truncates to 0 and is raised to 1 below.
        energy = (int) (0.0004 * step * 65);
        if (energy == 0 && step > 0) energy = 1;
        // Distance in km at 0.65 m per step: 1000 steps give 0.65.
        double dis = 0.65 * step / 1000;
        String distance = Utils.formatDecimal(dis);
        // Whenever steps exist but the formatted text is 0.0, it is shown as 0.1 instead of zero.
        if (distance.equals("0.0") && step > 0) distance = "0.1";
        tvXh.setText("" + energy);
        tvLc.setText("" + distance);
        // other comes from the last 101 reply, so the total covers both steps and recorded
        // exercises.
        allEnergy = energy+other;
        tvAll.setText("" + allEnergy);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; 404 from the item screen and 109 reload the current date,
        // and 405 from the history screen switches to the date it returns.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 404){
                getTodayData();
            }else if(requestCode==405){
                if(data!=null){
                    selectData = ""+data.getStringExtra("data");
                    tvData.setText(selectData);
                    getTodayData();
                }
            }else if (requestCode==109){
                getTodayData();
            }
        }
    }

}
