/*
 * Builds the home tab: a looping banner filled from an advert list request, a step panel refreshed
 * from stored step records, and a grid of entries that open feature screens. createView runs
 * initView, initViewPager and event in that order; event needs the views found in initView, and
 * the banner request is sent only after the adapter that onSuccess feeds exists. The advert
 * response, tagged 100, is parsed into imageData, which the adapter and the banner click handler
 * both read by position. A Timer polls the dao every two seconds off the main thread and posts the
 * display update back to it, and onDestroy cancels that timer.
 */
package com.book.douziit.jinmoer.Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.homeclick.MsgActivity;
import com.book.douziit.jinmoer.activity.LoginActivity;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.activity.RecordActivity;
import com.book.douziit.jinmoer.activity.SportActivity;
import com.book.douziit.jinmoer.activity.WebActivity;
import com.book.douziit.jinmoer.activity.homeclick.EatActivity;
import com.book.douziit.jinmoer.activity.homeclick.HealthDataActivity;
import com.book.douziit.jinmoer.activity.homeclick.HealthPingGuActivity;
import com.book.douziit.jinmoer.activity.homeclick.HealthZsActivity;
import com.book.douziit.jinmoer.activity.homeclick.SheBeiListActivity;
import com.book.douziit.jinmoer.activity.homeclick.ShuRuSugarActivity;
import com.book.douziit.jinmoer.activity.homeclick.UseMiddleActivity;
import com.book.douziit.jinmoer.adapter.LoopPagerAdapter;
import com.book.douziit.jinmoer.base.NetWorkFragment;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.HomeImgBean;
import com.book.douziit.jinmoer.dao.AppDao;
import com.book.douziit.jinmoer.dao.StepBean;
import com.book.douziit.jinmoer.utils.Pedometer;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.JinMoErApplication;
import com.book.douziit.jinmoer.view.OnItemClickListener;
import com.book.douziit.jinmoer.view.RollPagerView;
import com.book.douziit.jinmoer.view.hintview.ColorPointHintView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Context.MODE_PRIVATE;

public class HomeFragment extends NetWorkFragment implements OnItemClickListener, View.OnClickListener {

    public RollPagerView mBanner;
    /**
     * Set from the advert response and handed to the adapter, so a banner position indexes the
     * same entry in both.
     */
    public List<HomeImgBean> imageData;
    private MyPageAdapter pageAdaper;
    public View view;
    private Intent intentSdsr, intentZdcl;

    public ImageView ivMore, iv_add;

    private LinearLayout llStep;

    public LinearLayout ll_jkpg, ll_sdsr, ll_zdcl, ll_jksj, ll_yyzs, ll_ysfa, ll_jkzs, ll_zwgl, ll_gengduo;

    public TextView tvTitle;

    public TextView tv_step, tv_xiaohao, tv_dis;

    //共走的距离 耗能 记步
    private TimerTask task;
    private Timer timer;

    /**
     * True when the pedometer reports a step sensor; decides whether the step panel and its
     * polling timer exist.
     */
    private boolean haveSensor;

    /**
     * Written on the Timer thread and read later by the Runnable posted to the UI thread.
     */
    private List<StepBean> stepBeanList;

    private AppDao dao;

    /**
     * Bluetooth device address read from the "lanya" preferences when automatic measuring is
     * opened; an empty string when none was saved.
     */
    private String ly_address;

    @Override
    @TargetApi(21)
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        // Only request code 100, the advert list sent from initViewPager, is handled; a missing or
        // empty advertises array leaves the banner as it was.
        if (where == 100) {
            Gson gson = new Gson();
            //首页广告
            if (result.has("advertises")) {
                try {
                    imageData = gson.fromJson(result.getJSONArray("advertises").toString(), new TypeToken<List<HomeImgBean>>() {
                    }.getType());
                    if (imageData != null && imageData.size() > 0) {
                        //轮播间隔
                        if(imageData.size()==1) {
                            // With one image the delay is 2 * 60 * 1000 * 60 = 7,200,000 ms, two
                            // hours, so a lone banner in effect stays still; several images rotate
                            // every 3 seconds.
                            mBanner.setPlayDelay(2 * 60 * 1000 * 60);
                        }else{
                            mBanner.setPlayDelay(3 * 1000);
                        }
                        // Kept in a static field of ConsTants, so the value outlives this
                        // fragment.
                        ConsTants.CeishiImageUrl = imageData.get(0).img;
                        pageAdaper.setData(imageData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The layout is inflated without a parent; the three setup steps below all read from this
        // view, so it must be assigned first.
        view = inflater.inflate(R.layout.fragment_home, null);
        initView();
        initViewPager();
        event();
        return view;
    }

    private void initView() {
        dao = new AppDao(getActivity());
        llStep = (LinearLayout) view.findViewById(R.id.llStep);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // Logged-in users get no back area; otherwise it is shown with its text label instead of
        // the icon, and tapping it leads to the login screen through onClick.
        if (ConsTants.isLogin) {
            view.findViewById(R.id.llBack).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.llBack).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ivLeft).setVisibility(View.GONE);
            view.findViewById(R.id.tvLeftText).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llBack).setOnClickListener(this);
        }
        tvTitle.setText("糖皮皮");
        ivMore = (ImageView) view.findViewById(R.id.ivMore);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setImageResource(R.mipmap.xiaoxi);

        iv_add = (ImageView) view.findViewById(R.id.iv_add);

        tv_step = (TextView) view.findViewById(R.id.tv_step);
        tv_xiaohao = (TextView) view.findViewById(R.id.tv_xiaohao);
        tv_dis = (TextView) view.findViewById(R.id.tv_dis);

        ll_jkpg = (LinearLayout) view.findViewById(R.id.ll_jkpg);
        ll_sdsr = (LinearLayout) view.findViewById(R.id.ll_sdsr);
        ll_zdcl = (LinearLayout) view.findViewById(R.id.ll_zdcl);
        ll_jksj = (LinearLayout) view.findViewById(R.id.ll_jksj);
        ll_yyzs = (LinearLayout) view.findViewById(R.id.ll_yyzs);
        ll_ysfa = (LinearLayout) view.findViewById(R.id.ll_ysfa);
        ll_jkzs = (LinearLayout) view.findViewById(R.id.ll_jkzs);
        ll_zwgl = (LinearLayout) view.findViewById(R.id.ll_zwgl);
        ll_gengduo = (LinearLayout) view.findViewById(R.id.ll_gengduo);

        // register is called whether or not a sensor is present; only the panel and the timer
        // depend on haveSensor.
        Pedometer pedometer = new Pedometer(getActivity());
        haveSensor = pedometer.useSensor();
        pedometer.register();

        if (haveSensor) {
            //运动
            llStep.setVisibility(View.VISIBLE);
            timer = new Timer();
            // Runs on the Timer's own thread, so the database read happens off the main thread and
            // only the text update is posted back.
            task = new TimerTask() {
                @Override
                public void run() {
                    stepBeanList = dao.findAll();
                    if (stepBeanList != null && stepBeanList.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The last entry of the list that findAll returns is the one
                                // displayed.
                                StepBean stepBean = stepBeanList.get(stepBeanList.size() - 1);
                                setStep(stepBean.stepNum);
                            }
                        });
                    }
                }
            };
            // First run immediately, then every 2000 ms until stopTimer cancels it.
            timer.schedule(task, 0, 2000);
        } else {
            llStep.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels both and clears the references, so calling it a second time does nothing.
     */
    private void stopTimer() {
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
        ivMore.setOnClickListener(this);
        iv_add.setOnClickListener(this);

        ll_jkpg.setOnClickListener(this);
        ll_sdsr.setOnClickListener(this);
        ll_zdcl.setOnClickListener(this);
        ll_jksj.setOnClickListener(this);

        ll_yyzs.setOnClickListener(this);
        ll_ysfa.setOnClickListener(this);
        ll_jkzs.setOnClickListener(this);
        ll_zwgl.setOnClickListener(this);

        ll_gengduo.setOnClickListener(this);
    }

    private void initViewPager() {
        //轮播图
        mBanner = (RollPagerView) view.findViewById(R.id.guide_vp);
        // The banner fills the screen width at a 16:7 ratio; for a screen 1080 px wide the height
        // is 1080 * 7 / 16 = 472 by integer division.
        ViewGroup.LayoutParams p = mBanner.getLayoutParams();
        p.width = ConsTants.screenW;
        p.height = ConsTants.screenW * 7 / 16;
        // The adapter must exist before the request below, since onSuccess passes the parsed list
        // to it.
        pageAdaper = new MyPageAdapter(mBanner);
        mBanner.setAdapter(pageAdaper);
        mBanner.setAnimationDurtion(500);
        mBanner.setHintView(new ColorPointHintView(getActivity(), Color.YELLOW, Color.WHITE));
        mBanner.setOnItemClickListener(this);
        setBodyParams(new String[]{

        }, new String[]{

        });
        // Sent with no body or query values and tagged 100, which is the only tag onSuccess
        // handles.
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.advertiseList, new String[]{

        }, new String[]{

        }, 100);
    }

    @Override
    public void onItemClick(int position) {
        // Banner entries without a link are ignored; an entry with one opens that link in
        // WebActivity.
        if (!TextUtils.isEmpty(imageData.get(position).linkurl)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", "" + imageData.get(position).linkurl);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //未登录
            case R.id.llBack:
                // Reached only when not logged in, since initView attaches this listener to llBack
                // only in that case.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                JinMoErApplication.getInstance().finishAll();
                break;

            //健康评估
            case R.id.ll_jkpg:
                Intent intentJkpg = new Intent(getActivity(), HealthPingGuActivity.class);
                startActivity(intentJkpg);
                break;
            //手动输入
            case R.id.ll_sdsr:
                intentSdsr = new Intent(getActivity(), ShuRuSugarActivity.class);
                startActivity(intentSdsr);
                break;
            //自动测量
            case R.id.ll_zdcl:
                // The host must be MainActivity, because the permission request below goes through
                // it.
                MainActivity mActivity = (MainActivity) getActivity();
                BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                // With Bluetooth off, the system prompt to enable it is shown with request code
                // 101 and the device list is not opened on this tap.
                if (!mBtAdapter.isEnabled()) {
                    //未打开蓝牙 去打开
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 101);
                } else {
                    String[] other = {WRITE_EXTERNAL_STORAGE,
                            READ_CONTACTS,
                            ACCESS_COARSE_LOCATION,
                            WRITE_CALENDAR};
                    // The permission request is sent and the device list is opened in the same
                    // tap, without waiting for the user's answer.
                    mActivity.requestPermission(other, 100);

                    SharedPreferences lyDevice = getActivity().getSharedPreferences("lanya", MODE_PRIVATE);
                    ly_address = lyDevice.getString("ly_address", "");

                    intentZdcl = new Intent(getActivity(), SheBeiListActivity.class);
                    startActivity(intentZdcl);
                }
                break;

            //增加运动
            case R.id.iv_add:
                Intent intentSport = new Intent(getActivity(), SportActivity.class);
                startActivity(intentSport);
                break;
            //健康数据
            case R.id.ll_jksj:
                Intent intentJksj = new Intent(getActivity(), HealthDataActivity.class);
                startActivity(intentJksj);
                break;
            //用药助手
            case R.id.ll_yyzs:
                Intent intentYyzs = new Intent(getActivity(), UseMiddleActivity.class);
                startActivity(intentYyzs);
                break;
            //饮食方案
            case R.id.ll_ysfa:
                Intent intentYsfa = new Intent(getActivity(), EatActivity.class);
                startActivity(intentYsfa);
                break;
            //健康知识
            case R.id.ll_jkzs:
                Intent intentJkzs = new Intent(getActivity(), HealthZsActivity.class);
                startActivity(intentJkzs);
                break;
            //运动
            case R.id.ll_zwgl:
                // The ll_zwgl entry opens the same SportActivity as the iv_add button.
                Intent intentYdfa = new Intent(getActivity(), SportActivity.class);
                startActivity(intentYdfa);
                break;
            //更多
            case R.id.ll_gengduo:
                Intent intentRecord = new Intent(getActivity(), RecordActivity.class);
                startActivity(intentRecord);
                break;

            //消息中心
            case R.id.ivMore:
                Intent intentMore = new Intent(getActivity(), MsgActivity.class);
                startActivity(intentMore);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the step polling so the Timer thread no longer reads the dao once the fragment is
        // destroyed.
        stopTimer();
    }

    /**
     * Derives the two figures shown beside the step count from the count alone.
     */
    private void setStep(int num) {
        tv_step.setText("" + num);
        // Calories use 0.0004 * steps * 65 truncated to int: 100 steps give 2.6, shown as 2; 10
        // steps give 0.26, which would be 0 but is raised to 1 because steps were taken.
        int xiaohao = (int) (0.0004 * num * 65.0);
        xiaohao = xiaohao == 0 && num > 0 ? 1 : xiaohao;

        // Distance is 0.65 per step divided by 1000, so 2000 steps give 1.3. If formatting yields
        // "0.0" while steps exist, "0.1" is shown so any walking stays visible.
        double dis = 0.65 * num / 1000.0;
        String disString = Utils.formatDecimal(dis);
        disString = disString.equals("0.0") && num > 0 ? "0.1" : disString;

        tv_xiaohao.setText("" + xiaohao);
        tv_dis.setText("" + disString);
    }

    private class MyPageAdapter extends LoopPagerAdapter {
        /**
         * Starts as an empty list so getRealCount returns 0 and no page is built before the first
         * response.
         */
        private List<HomeImgBean> data = new ArrayList<>();

        public MyPageAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        /**
         * Keeps the given list itself rather than a copy, so it is the same object as imageData.
         */
        public void setData(List<HomeImgBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            // mContext from LoopPagerAdapter is cast to Activity for Glide.with; each page is a
            // new ImageView that loads the entry's img URL as a bitmap.
            Glide.with((Activity) mContext).load("" + data.get(position).img).asBitmap().fitCenter().into(view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getRealCount() {
            return data.size();
        }
    }
}
