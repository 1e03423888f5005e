/*
 * Shows one day's food log as six meal rows and four daily nutrient totals, and lets the user
 * change the day by date picker or history screen. Setup fills both adapters with placeholder
 * beans, then sends two requests through the NetWorkActivity base: a config request (where 1) and
 * a day-list request (where 100). onSuccess routes each response by that code: config fills
 * per-nutrient reference values, and the day response is summed meal by meal into the row beans
 * and the four running totals. The meal lists kept from the last day response are what seeDetail
 * hands to the detail screen.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.DayEatDetailActivity;
import com.book.douziit.jinmoer.activity.history.EatHisActivity;
import com.book.douziit.jinmoer.adapter.EatGwAdapter;
import com.book.douziit.jinmoer.adapter.EatRvAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.EatConstantBean;
import com.book.douziit.jinmoer.bean.OneDayFoodBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EatActivity extends NetWorkActivity implements View.OnClickListener {
    public String day;
    private TextView tvRight, tvRecord, tvDate;
    private XRecyclerView rv;
    private EatRvAdapter rvAdapter;
    private EatGwAdapter gwAdapter;
    private GridView gw;
    /**
     * Icons for the six meal rows, index-aligned with status and with rvList positions 0 to 5.
     */
    private int[] imgs = {R.mipmap.wucan, R.mipmap.jiacan, R.mipmap.wucan, R.mipmap.jiacan, R.mipmap.wancan, R.mipmap.jiacan};
    private String[] status = {"早餐", "上午加餐", "午餐", "下午加餐", "晚餐", "晚上加餐"};
    /**
     * rvList always holds six row beans, one per meal; gwList holds four total beans, one per
     * entry of keys.
     */
    private List<EatConstantBean> rvList, gwList;
    /**
     * Breakfast list from the "zc" key; together with the next five lists it is replaced on every
     * day response and read by seeDetail.
     */
    private List<OneDayFoodBean> dayFoodBeanList;
    private List<OneDayFoodBean> swjc;
    private List<OneDayFoodBean> wc;
    private List<OneDayFoodBean> xwjc;
    private List<OneDayFoodBean> wanc;
    private List<OneDayFoodBean> wsjc;
    /**
     * Today's date in the same yyyy-MM-dd form as day, compared against a picked date to choose
     * the "today" label.
     */
    private String todayData;
    /**
     * Daily totals summed over all six meals; zeroed before each day response is parsed.
     */
    private double rl, dbz, tshhw, zf;
    /**
     * 热量 蛋白质 碳水化合物 脂肪
     */
    private String[] keys = {"热量", "蛋白质", "碳水化合物", "脂肪"};
    /**
     * Fallback reference values, index-aligned with keys and gwList, used when the config response
     * has no "results" key or an empty list.
     */
    private int[] avers = {1882, 70, 278, 52};

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        Gson gson = new Gson();
        // Config response: entry i of "results" supplies the reference value for gwList entry i;
        // an empty description leaves that entry unchanged.
        if (where == 1) {
            if (result.has("results")) {
                List<ConfigBean> list = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ConfigBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty(list.get(i).description)) {
                            // The description is parsed as an int, so a value such as "70" works
                            // but a decimal string would throw NumberFormatException.
                            gwList.get(i).aver = Integer.parseInt(list.get(i).description);
                        }
                    }
                } else {
                    for (int i = 0; i < avers.length; i++) {
                        gwList.get(i).aver = avers[i];
                    }
                }
            } else {
                for (int i = 0; i < avers.length; i++) {
                    gwList.get(i).aver = avers[i];
                }
            }
            gwAdapter.notifyDataSetChanged();
        } else if (where == 100) {
            // Day response: lists and totals are reset first, so a meal key absent from the
            // response shows as an empty row rather than keeping the previous day's foods.
            ConsTants.fail(this, result);
            clearList();
            rl = 0;
            dbz = 0;
            tshhw = 0;
            zf = 0;
            if (result.has("zc")) {
                dayFoodBeanList = gson.fromJson(result.getJSONArray("zc").toString(), new TypeToken<List<OneDayFoodBean>>() {
                }.getType());
            }
            // setSixList is called even when the key was missing; the empty list from clearList
            // then zeroes that row.
            setSixList(dayFoodBeanList, 0);
            if (result.has("swjc")) {
                swjc = gson.fromJson(result.getJSONArray("swjc").toString(), new TypeToken<List<OneDayFoodBean>>() {
                }.getType());
            }
            setSixList(swjc, 1);
            if (result.has("wc")) {
                wc = gson.fromJson(result.getJSONArray("wc").toString(), new TypeToken<List<OneDayFoodBean>>() {
                }.getType());
            }
            setSixList(wc, 2);
            if (result.has("xwjc")) {
                xwjc = gson.fromJson(result.getJSONArray("xwjc").toString(), new TypeToken<List<OneDayFoodBean>>() {
                }.getType());
            }
            setSixList(xwjc, 3);
            if (result.has("wanc")) {
                wanc = gson.fromJson(result.getJSONArray("wanc").toString(), new TypeToken<List<OneDayFoodBean>>() {
                }.getType());
            }
            setSixList(wanc, 4);
            if (result.has("wsjc")) {
                wsjc = gson.fromJson(result.getJSONArray("wsjc").toString(), new TypeToken<List<OneDayFoodBean>>() {
                }.getType());
            }
            setSixList(wsjc, 5);
            rvAdapter.notifyDataSetChanged();
            // Adding 0.5 before the int cast rounds half up for non-negative totals, e.g. 1881.5
            // becomes 1882 and 69.4 becomes 69.
            gwList.get(0).value = (int) (rl + 0.5);
            gwList.get(1).value = (int) (dbz + 0.5);
            gwList.get(2).value = (int) (tshhw + 0.5);
            gwList.get(3).value = (int) (zf + 0.5);
            gwAdapter.notifyDataSetChanged();
        }
    }

    private void clearList() {
        dayFoodBeanList = new ArrayList<>();
        swjc = new ArrayList<>();
        wc = new ArrayList<>();
        xwjc = new ArrayList<>();
        wanc = new ArrayList<>();
        wsjc = new ArrayList<>();
    }

    /**
     * Sums one meal's foods into the row at position and adds the same sums to the daily totals,
     * e.g. foods with caloric 100.2 and 50.5 give all = 150.7 and raise rl by 150.7. It must run
     * after the totals are zeroed, once per meal, or the daily totals double count.
     */
    private void setSixList(List<OneDayFoodBean> sixList, int position) {
        double caloric = 0,
                protein = 0,
                carbohydrate = 0,
                fattiness = 0;
        if (sixList != null && sixList.size() > 0) {
            for (int i = 0; i < sixList.size(); i++) {
                OneDayFoodBean beans = sixList.get(i);
                caloric += beans.caloric;
                protein += beans.protein;
                carbohydrate += beans.carbohydrate;
                fattiness += beans.fattiness;
            }
            rvList.get(position).all = caloric;
            // Protein, carbohydrate and fat are formatted into one text line; calories are kept as
            // a number in all.
            rvList.get(position).content = "蛋白质" + Utils.formatDecimal(protein) + "g" +
                    "碳水化合物" + Utils.formatDecimal(carbohydrate) + "g" +
                    "脂肪" + Utils.formatDecimal(fattiness) + "g";
            rl += caloric;
            dbz += protein;
            tshhw += carbohydrate;
            zf += fattiness;
        } else {
            // A null or empty meal list clears the row and leaves the daily totals untouched.
            rvList.get(position).all = 0;
            rvList.get(position).content = "";
        }
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eat);
        // An absent or empty "day" extra falls back to today in init.
        day = getIntent().getStringExtra("day");
        init();
    }

    private void init() {
        // Fixed yyyy-MM-dd format, so the last five characters of a date are "MM-dd", which the
        // record label shows.
        todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        rvList = new ArrayList<>();
        gwList = new ArrayList<>();
        setTitleAndBack("记饮食");
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("历史记录");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);

        tvRecord = (TextView) findViewById(R.id.tvRecord);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setOnClickListener(this);
        gw = (GridView) findViewById(R.id.gw);
        gwAdapter = new EatGwAdapter(this);
        rvAdapter = new EatRvAdapter(this);
        gw.setAdapter(gwAdapter);
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this, false, false, rv);
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(rvAdapter);
        // Placeholder beans must exist before any response arrives, because onSuccess and
        // setSixList index gwList 0 to 3 and rvList 0 to 5 directly.
        for (int i = 0; i < 4; i++) {
            EatConstantBean bean = new EatConstantBean();
            bean.key = keys[i];
            gwList.add(bean);
        }
        for (int i = 0; i < 6; i++) {
            EatConstantBean bean = new EatConstantBean();
            bean.img = imgs[i];
            bean.statu = status[i];
            rvList.add(bean);
        }
        gwAdapter.setData(gwList);
        rvAdapter.setData(rvList);
        if (TextUtils.isEmpty(day)) {
            day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        } else {
            // Only an explicitly passed day changes the record label; the default today keeps the
            // layout's text.
            if (day.length() >= 5)
                tvRecord.setText(day.substring(day.length() - 5, day.length()) + "日饮食记录");
        }
        tvDate.setText(day);
        // The selected day is also stored in the shared ConsTants field, where other code can read
        // it.
        ConsTants.day = day;
        // Body parameters are set right before the config request they belong to; getTodayList
        // then sets its own parameters for the second request.
        setBodyParams(new String[]{"name"}, new String[]{"dietarys"});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.getContact, new String[]{}, new String[]{}, 1);
        getTodayList(day);
    }


    private void getTodayList(String today) {
        // Without a login no day request is sent, so rows and totals keep their zero placeholders.
        if (ConsTants.isLogin) {
            setHasToken(new String[]{"day"}, new String[]{today});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.FoodListdatail, new String[]{}, new String[]{}, 100);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDate:
                DateView2.showDialog(this, new DateView2.DoThings() {
                    @Override
                    public void data(String date) {
                        day = date;
                        tvDate.setText(date);
                        // A picked date equal to today gets the "today" label; any other date
                        // shows its "MM-dd" part.
                        if (date.equals(todayData)) {
                            tvRecord.setText("今日饮食记录");
                        } else {
                            if (day.length() >= 5)
                                tvRecord.setText(day.substring(day.length() - 5, day.length()) + "日饮食记录");
                        }
                        getTodayList(date);
                    }
                });
                break;
            case R.id.tvRight:
                Intent intent = new Intent(this, EatHisActivity.class);
                // Request code 405 lets onActivityResult recognise the date returned by the
                // history screen.
                startActivityForResult(intent, 405);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Code 404 reloads the current day without changing it.
            if (requestCode == 404) {
                getTodayList(day);
            } else if (requestCode == 405) {
                if (data != null) {
                    // The returned "data" extra becomes the new day, then the label and the
                    // request follow the same rules as the date picker.
                    String text = "" + data.getStringExtra("data");
                    day = text;
                    tvDate.setText(text);
                    // A text shorter than five characters also falls to the "today" label.
                    if (text.length() >= 5 && !text.equals(todayData)) {
                        tvRecord.setText(text.substring(text.length() - 5, text.length()) + "日饮食记录");
                    } else {
                        tvRecord.setText("今日饮食记录");
                    }
                    getTodayList(text);
                }
            }
        }
    }

    /**
     * 显示某一餐的饮食列表
     */
    public void seeDetail(int position) {
        Intent detail = new Intent(this, DayEatDetailActivity.class);
        detail.putExtra("name", status[position]);
        switch (position) {
            case 0:
                if (dayFoodBeanList == null || dayFoodBeanList.size() == 0) {
                    Utils.toastShort(mContext, "您还没有早餐记录,请先添加");
                } else {
                    // The list goes in as a Serializable extra, so it must be a serializable List
                    // implementation; it comes from the last day response or from clearList.
                    detail.putExtra("list", (Serializable) dayFoodBeanList);
                    startActivity(detail);
                }
                break;
            case 1:
                if (swjc == null || swjc.size() == 0) {
                    Utils.toastShort(mContext, "您还没有上午加餐记录,请先添加");
                } else {
                    detail.putExtra("list", (Serializable) swjc);
                    startActivity(detail);
                }
                break;
            case 2:
                if (wc == null || wc.size() == 0) {
                    Utils.toastShort(mContext, "您还没有午餐记录,请先添加");
                } else {
                    detail.putExtra("list", (Serializable) wc);
                    startActivity(detail);
                }
                break;
            case 3:
                if (xwjc == null || xwjc.size() == 0) {
                    Utils.toastShort(mContext, "您还没有下午加餐记录,请先添加");
                } else {
                    detail.putExtra("list", (Serializable) xwjc);
                    startActivity(detail);
                }
                break;
            case 4:
                if (wanc == null || wanc.size() == 0) {
                    Utils.toastShort(mContext, "您还没有晚餐记录,请先添加");
                } else {
                    detail.putExtra("list", (Serializable) wanc);
                    startActivity(detail);
                }
                break;
            case 5:
                if (wsjc == null || wsjc.size() == 0) {
                    Utils.toastShort(mContext, "您还没有晚上加餐记录,请先添加");
                } else {
                    detail.putExtra("list", (Serializable) wsjc);
                    startActivity(detail);
                }
                break;
        }
    }
}
