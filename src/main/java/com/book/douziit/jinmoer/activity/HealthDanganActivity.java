/*
 * Shows an 11-row health profile list, fills it from the server and posts each edit back. onCreate
 * first requests four option lists (where 1 to 4) and then the personal info (where 100), and
 * onSuccess routes each response by its where code. Clicking a row either opens an UnderGraySelect
 * popup or starts another activity with request code 404 or 405; the choice is written into that
 * row's statu and sent through change(). selectItems carries the clicked row from the click
 * handler to onActivityResult.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.HealthDangAnAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.DangAn;
import com.book.douziit.jinmoer.bean.InfoBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.UnderGraySelect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthDanganActivity extends NetWorkActivity implements View.OnClickListener {
    /**
     * One DangAn per row; its position is the row index that the click switch, onSuccess and
     * onActivityResult all hard-code, and statu holds the value shown for that row.
     */
    public List<DangAn> dangList;
    public HealthDangAnAdapter healthDangAnAdapter;
    private TextView tvTitle;
    private LinearLayout llBack;
    public ListView listView;
    /**
     * Row icons; the order must stay the same as names and as the row indexes used throughout the
     * class.
     */
    public int[] imgs = new int[]{
            R.mipmap.tnblx,//糖尿病类型
            R.mipmap.fuwei,//腹围
            R.mipmap.yaowei,// 腰围
            R.mipmap.xueya_jk,//血压
            R.mipmap.xuezhi,//血脂
            R.mipmap.xhdb,// 糖化血红蛋白
            R.mipmap.xiyan,   //是否吸烟
            R.mipmap.mqzz,    //目前症状
            R.mipmap.bfz,    //并发症
            R.mipmap.hbjb,// 合并病史
            R.mipmap.jzs //糖尿病家族病史
    };
    private String[] names = new String[]{"糖尿病类型", "腹围（cm）", "腰围（cm）", "血压", "血脂", "糖化血红蛋白", "是否吸烟", "目前症状", "并发症", "合并病史", "糖尿病家族病史"};

    /**
     * Row clicked last. Both 404 and 405 are shared by several rows, so onActivityResult reads
     * this to tell which row and which server field a returned result belongs to.
     */
    private int selectItems;

    @Override
    protected void onSuccess(JSONObject result, int where,boolean fromCache) throws JSONException {
        // Runs for every response, including where 54 from the blood fat save, which has no branch
        // of its own below.
        ConsTants.fail(this, result);
        Gson gson = new Gson();
        // where 1 to 4 only fill option lists; if "results" is missing the list stays null, and
        // rows 0, 7, 8 and 9 then show the retry toast instead of opening.
        if (where == 1) {
            if (result.has("results")) {
                listTnb = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ConfigBean>>() {
                }.getType());
            }
        } else if (where == 2) {
            if (result.has("results")) {
                listMqzz = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ConfigBean>>() {
                }.getType());
            }
        } else if (where == 3) {
            if (result.has("results")) {
                listBfz = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ConfigBean>>() {
                }.getType());
            }
        } else if (where == 4) {
            if (result.has("results")) {
                listHbbs = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<ConfigBean>>() {
                }.getType());
            }
        } else if (where == 100) {
            //个人信息
            if (result.has("info")) {
                InfoBean infoBean = gson.fromJson(result.getJSONObject("info").toString(), InfoBean.class);
                if (infoBean != null) {
                    // Zero is shown as a blank row, e.g. abdominal 85 shows "85" and 0 shows "".
                    if (infoBean.abdominal != 0) {
                        dangList.get(1).statu = infoBean.abdominal + "";
                    } else {
                        dangList.get(1).statu = "";
                    }
                    if (infoBean.waistline != 0) {
                        dangList.get(2).statu = infoBean.waistline + "";
                    } else {
                        dangList.get(2).statu = "";
                    }
                    dangList.get(3).statu = infoBean.bp;
                    //1:达标，其他:不达标
                    String standard = infoBean.bloodfat;
                    if (TextUtils.isEmpty(standard)) {
                        dangList.get(4).statu = "";
                    } else {

                        // The server code "1" matches index 0 of xueziType plus one, as sent by
                        // the row 4 picker.
                        if (standard.equals("1")) {
                            dangList.get(4).statu = "达标";
                        } else {
                            dangList.get(4).statu = "不达标";
                        }
                    }
                    dangList.get(5).statu = infoBean.cruorin;

                    // Only 0 and 1 are mapped; any other value leaves the row text as it was.
                    if (infoBean.ifsmoke == 1) {
                        dangList.get(6).statu = "吸烟";
                    } else if (infoBean.ifsmoke == 0) {
                        dangList.get(6).statu = "不吸烟";
                    }

                    if (infoBean.medicalhistory == 1) {
                        dangList.get(10).statu = "有";
                    } else if (infoBean.medicalhistory == 0) {
                        dangList.get(10).statu = "没有";
                    }
                    // The chosen entries are joined with commas, e.g. values "A" and "B" give
                    // "A,B"; an empty array gives "". The same joining is repeated for rows 7, 8
                    // and 9.
                    if (result.has("types")) {
                        String type = "";
                        types = gson.fromJson(result.getJSONArray("types").toString(), new TypeToken<List<ConfigBean>>() {
                        }.getType());
                        if (types != null && types.size() > 0) {
                            for (int i = 0; i < types.size(); i++) {
                                if (i == 0) {
                                    type += types.get(i).value;
                                } else {
                                    type += "," + types.get(i).value;
                                }
                            }
                        }
                        dangList.get(0).statu = type;
                    }
                    if (result.has("currsymptoms")) {
                        String type = "";
                        currsymptoms = gson.fromJson(result.getJSONArray("currsymptoms").toString(), new TypeToken<List<ConfigBean>>() {
                        }.getType());
                        if (currsymptoms != null && currsymptoms.size() > 0) {
                            for (int i = 0; i < currsymptoms.size(); i++) {
                                if (i == 0) {
                                    type += currsymptoms.get(i).value;
                                } else {
                                    type += "," + currsymptoms.get(i).value;
                                }
                            }
                        }
                        dangList.get(7).statu = type;
                    }
                    if (result.has("complications")) {
                        String type = "";
                        complications = gson.fromJson(result.getJSONArray("complications").toString(), new TypeToken<List<ConfigBean>>() {
                        }.getType());
                        if (complications != null && complications.size() > 0) {
                            for (int i = 0; i < complications.size(); i++) {
                                if (i == 0) {
                                    type += complications.get(i).value;
                                } else {
                                    type += "," + complications.get(i).value;
                                }
                            }
                        }
                        dangList.get(8).statu = type;
                    }
                    if (result.has("mergesymptoms")) {
                        String type = "";
                        mergesymptoms = gson.fromJson(result.getJSONArray("mergesymptoms").toString(), new TypeToken<List<ConfigBean>>() {
                        }.getType());
                        if (mergesymptoms != null && mergesymptoms.size() > 0) {
                            for (int i = 0; i < mergesymptoms.size(); i++) {
                                if (i == 0) {
                                    type += mergesymptoms.get(i).value;
                                } else {
                                    type += "," + mergesymptoms.get(i).value;
                                }
                            }
                        }
                        dangList.get(9).statu = type;
                    }
                }
            }
            // Sits outside the "info" check, so the list is redrawn even when the response has no
            // info.
            healthDangAnAdapter.notifyDataSetChanged();
        } else if (where == 101) {
            // where 101 is the reply to change().
            Utils.toastShort(mContext, "修改成功");
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_dangan);
        // These handlers only assign lists, so they can be started before init and setData.
        getContactValue("sugartype", 1);
        getContactValue("currsymptom", 2);
        getContactValue("complication", 3);
        getContactValue("mergesymptom", 4);
        init();
        setData();
        // Must follow setData, because the where 100 handler indexes dangList and notifies
        // healthDangAnAdapter, both created there.
        getInfo();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("健康档案");
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv);
    }

    private void setData() {
        dangList = new ArrayList<>();
        // Exactly 11 rows, one per entry of imgs and names; a larger count would run past the end
        // of those arrays.
        for (int i = 0; i < 11; i++) {
            DangAn d = new DangAn();
            d.img = imgs[i];
            d.diab = names[i];
            dangList.add(d);
        }

        cm = new ArrayList<>();
        // Values 60 to 249 inclusive, 190 entries, shared by the abdominal and waistline pickers.
        for (int i = 60; i < 250; i++) {
            ConfigBean b = new ConfigBean();
            b.value = i + "";
            cm.add(b);
        }
        // The picker's item index is sent as ifsmoke, so this order makes 0 mean "不吸烟" and 1 mean
        // "吸烟", which is how onSuccess reads the value back.
        smoke = new ArrayList<>();
        ConfigBean b = new ConfigBean();
        b.value = "不吸烟";
        ConfigBean b2 = new ConfigBean();
        b2.value = "吸烟";
        smoke.add(b);
        smoke.add(b2);

        // Same index rule as smoke: item 0 sends medicalhistory 0 ("没有"), item 1 sends 1 ("有").
        his = new ArrayList<>();
        ConfigBean h1 = new ConfigBean();
        h1.value = "没有";
        ConfigBean h2 = new ConfigBean();
        h2.value = "有";
        his.add(h1);
        his.add(h2);

        xuezi = new ArrayList<>();
        // Built from xueziType, so the picker index follows that array's order.
        for (int i = 0; i < xueziType.length; i++) {
            ConfigBean c1 = new ConfigBean();
            c1.value = "" + xueziType[i];
            xuezi.add(c1);
        }

        healthDangAnAdapter = new HealthDangAnAdapter(this);
        listView.setAdapter(healthDangAnAdapter);
        healthDangAnAdapter.setData(dangList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Stored before any popup or activity opens, so the callbacks and onActivityResult
                // see the right row.
                selectItems = position;
                switch (position) {
                    case 0:

                        // The list comes from the where 1 response; before that arrives it is
                        // still null.
                        if (listTnb == null) {
                            Utils.toastShort(mContext, "网络不佳，请重试");
                            break;
                        }
                        UnderGraySelect.showSelectPop(HealthDanganActivity.this, listTnb, new UnderGraySelect.TextListener() {
                            @Override
                            public void getShowText(String text, int item) {
                                dangList.get(0).statu = text;
                                healthDangAnAdapter.notifyDataSetChanged();
                                // The server gets the id of the chosen ConfigBean, while the row
                                // shows its text.
                                setHasToken(new String[]{"sugartype"}, new String[]{listTnb.get(item).id + ""});
                                change();
                            }
                        });
                        break;
                    case 1:
                        UnderGraySelect.showSelectPop(HealthDanganActivity.this, cm, new UnderGraySelect.TextListener() {
                            @Override
                            public void getShowText(String text, int item) {
                                dangList.get(1).statu = text;
                                healthDangAnAdapter.notifyDataSetChanged();
                                // The picked text goes to the server unchanged, e.g. picking "85"
                                // sends abdominal "85".
                                setHasToken(new String[]{"abdominal"}, new String[]{text});
                                change();
                            }
                        });
                        break;
                    case 2:
                        UnderGraySelect.showSelectPop(HealthDanganActivity.this, cm, new UnderGraySelect.TextListener() {
                            @Override
                            public void getShowText(String text, int item) {
                                dangList.get(2).statu = text;
                                healthDangAnAdapter.notifyDataSetChanged();
                                setHasToken(new String[]{"waistline"}, new String[]{text});
                                change();
                            }
                        });
                        break;
                    case 3:
                        // Rows 3 and 5 use request code 405, and the activity they start returns a
                        // "values" extra.
                        intentResult = new Intent(mContext, XueYaActivity.class);
                        intentResult.putExtra("result", true);
                        startActivityForResult(intentResult, 405);
                        break;
                    case 4:
                        UnderGraySelect.showSelectPop(HealthDanganActivity.this, xuezi, new UnderGraySelect.TextListener() {
                            @Override
                            public void getShowText(String text, int item) {
                                dangList.get(4).statu = text;
                                healthDangAnAdapter.notifyDataSetChanged();
                                // Sends today's date as yyyy-MM-dd and standard = item + 1, so
                                // "达标" (index 0) sends "1" and "不达标" sends "2". Unlike the other
                                // rows, this posts to BloodfatSave with where 54 rather than
                                // calling change().
                                setHasToken(new String[]{"day", "standard"}, new String[]{new SimpleDateFormat("yyyy-MM-dd").format(new Date()), item + 1 + ""});
                                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.BloodfatSave, new String[]{}, new String[]{}, 54, ConsTants.token);

                            }
                        });
                        break;
                    case 5:
                        intentResult = new Intent(mContext, ThxhdbActivity.class);
                        intentResult.putExtra("result", true);
                        startActivityForResult(intentResult, 405);
                        break;
                    case 6:
                        UnderGraySelect.showSelectPop(HealthDanganActivity.this, smoke, new UnderGraySelect.TextListener() {
                            @Override
                            public void getShowText(String text, int item) {
                                dangList.get(6).statu = text;
                                healthDangAnAdapter.notifyDataSetChanged();
                                setHasToken(new String[]{"ifsmoke"}, new String[]{item + ""});
                                change();
                            }
                        });
                        break;
                    case 7:
                        if (listMqzz == null) {
                            Utils.toastShort(mContext, "网络不佳，请重试");
                            break;
                        }
                        //目前症状
                        intent = new Intent(mContext, SelectActivity.class);
                        intent.putExtra("item", position);
                        intent.putExtra("title", "目前症状");
                        intent.putExtra("list", (Serializable) listMqzz);
                        startActivityForResult(intent, 404);
                        break;
                    case 8:
                        if (listBfz == null) {
                            Utils.toastShort(mContext, "网络不佳，请重试");
                            break;
                        }
                        //并发症
                        intent = new Intent(mContext, SelectActivity.class);
                        intent.putExtra("item", position);
                        intent.putExtra("title", "并发症");
                        intent.putExtra("list", (Serializable) listBfz);
                        startActivityForResult(intent, 404);
                        break;
                    case 9:
                        if (listHbbs == null) {
                            Utils.toastShort(mContext, "网络不佳，请重试");
                            break;
                        }
                        //合并病史
                        intent = new Intent(mContext, SelectActivity.class);
                        intent.putExtra("item", position);
                        intent.putExtra("title", "合并病史");
                        intent.putExtra("list", (Serializable) listHbbs);
                        startActivityForResult(intent, 404);
                        break;
                    case 10:
                        UnderGraySelect.showSelectPop(HealthDanganActivity.this, his, new UnderGraySelect.TextListener() {
                            @Override
                            public void getShowText(String text, int item) {
                                dangList.get(10).statu = text;
                                healthDangAnAdapter.notifyDataSetChanged();
                                setHasToken(new String[]{"medicalhistory"}, new String[]{item + ""});
                                change();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Fetches one named option list; the where code decides which field onSuccess fills.
     */
    private void getContactValue(String name, int where) {
        setBodyParams(new String[]{"name"}, new String[]{name});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.getContact, new String[]{}, new String[]{}, where);
    }

    private void getInfo() {
        // The response carries the code 100, which onSuccess uses to fill every row.
        setBodyParams(new String[]{"token"}, new String[]{ConsTants.token});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.personInfo, new String[]{}, new String[]{}, 100);
    }

    /**
     * Posts to EditPersonInfo with where 101, using the key and value passed to setHasToken just
     * before each call.
     */
    private void change() {
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.EditPersonInfo, new String[]{}, new String[]{}, 101);
    }


    /**
     * Option lists from the server (where 1 to 4) used by rows 0, 7, 8 and 9.
     */
    private List<ConfigBean> listTnb;
    private List<ConfigBean> listMqzz;
    private List<ConfigBean> listBfz;
    private List<ConfigBean> listHbbs;
    /**
     * Current selections parsed from the where 100 response for rows 0, 7, 8 and 9.
     */
    private List<ConfigBean> types;
    private List<ConfigBean> currsymptoms;
    private List<ConfigBean> complications;
    private List<ConfigBean> mergesymptoms;
    /**
     * Local picker lists built in setData.
     */
    private List<ConfigBean> cm;
    private List<ConfigBean> smoke;
    private List<ConfigBean> his;
    private List<ConfigBean> xuezi;
    /**
     * Order fixes the standard code sent for blood fat: index 0 becomes "1".
     */
    private String[] xueziType = new String[]{"达标", "不达标"};
    private Intent intent;
    private Intent intentResult;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the row and the server untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 404) {
                if (data != null) {
                    // names is shown in the row while ids is what gets sent to the server.
                    String names = data.getStringExtra("names");
                    String ids = data.getStringExtra("ids");
                    switch (selectItems) {
                        case 7:
                            setHasToken(new String[]{"currsymptom"}, new String[]{ids});
                            change();
                            break;
                        case 8:
                            setHasToken(new String[]{"complication"}, new String[]{ids});
                            change();
                            break;
                        case 9:
                            setHasToken(new String[]{"mergesymptom"}, new String[]{ids});
                            change();
                            break;

                    }
                    // Applied whatever selectItems is, after the matching field has been sent.
                    dangList.get(selectItems).statu = names;
                    healthDangAnAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 405) {
                if (data != null) {
                    String values = data.getStringExtra("values");
                    // Row text is set before the field is sent; only rows 3, 4 and 5 have a
                    // matching server key.
                    dangList.get(selectItems).statu = values;
                    switch (selectItems) {
                        case 3:
                            setHasToken(new String[]{"bp"}, new String[]{values});
                            change();
                            break;
                        case 4:
                            setHasToken(new String[]{"bloodfat"}, new String[]{values});
                            change();
                            break;
                        case 5:
                            setHasToken(new String[]{"cruorin"}, new String[]{values});
                            change();
                            break;
                    }
                    healthDangAnAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
