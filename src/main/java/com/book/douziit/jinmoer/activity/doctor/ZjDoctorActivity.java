/*
 * Shows a list of doctors fetched from the server and lets the user narrow it by sort order, area,
 * and a price range with a service type. Each filter lives in its own string field. addKey copies
 * all of them into map1 and calls getDoctor, which sends only the non-empty ones as POST body
 * parameters under request code 100, and onSuccess renders the reply. Area choices come from
 * cached JSON that getAllCityData turns, during onCreate, into nested name lists and a
 * name-to-children map for the area popup. That popup's listener turns the picked text back into
 * an area id.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.ZjDoctorAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.AllChildBean;
import com.book.douziit.jinmoer.bean.AllChildBean1;
import com.book.douziit.jinmoer.bean.AllCityBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.DoctorBean;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.view.XialaSelect;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZjDoctorActivity extends NetWorkActivity implements View
        .OnClickListener {

    private LinearLayout llSearch;
    private XRecyclerView rv;
    private ZjDoctorAdapter adapter;
    private List<DoctorBean> doctorList;
    /**
     * Anchor view that every dropdown popup is shown against.
     */
    private View views;
    private Intent intent;
    private LinearLayout ll1,ll2,ll3;
    private TextView tv1,tv2,tv3;
    private TextView tvTips;
    private ImageView iv1,iv2,iv3;
    private List<AllCityBean> allList;
    /**
     * Beans for cities per province and for districts per city per province, built in the same
     * order as allList.
     */
    private List<List<AllChildBean>> child1;
    private List<List<List<AllChildBean1>>> child2;
    /**
     * Display names in three levels: provinces, cities per province, and districts per city per
     * province, all indexed like allList.
     */
    private List<String> stringList1;
    private List<List<String>> stringList2;
    private  List<List<List<String>>> stringList3;
    private XialaSelect xialaSelect;
    /**
     * Return values of the popup init calls, kept only as non-null markers so each popup is built
     * once.
     */
    private String pop1;
    private String pop2;
    private String pop3;
    /**
     * Maps a province name to its city names and a city name to its district names; a later area
     * with the same name replaces the earlier entry.
     */
    private Map<String, List<String>> map;

    /**
     * map is created here so it already exists when getAllCityData fills it in onCreate.
     */
    public ZjDoctorActivity(){
        map = new HashMap<>();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the cache, not views, so it can run before the layout is set.
        getAllCityData();
        setContentView(R.layout.activity_zj_doctor);
        setTitleAndBack("咨询");
        llSearch = (LinearLayout) this.findViewById(R.id.llSearch);
        ll1 = (LinearLayout) this.findViewById(R.id.ll1);
        ll2 = (LinearLayout) this.findViewById(R.id.ll2);
        ll3 = (LinearLayout) this.findViewById(R.id.ll3);
        tv1 = (TextView) this.findViewById(R.id.tv1);
        tv2 = (TextView) this.findViewById(R.id.tv2);
        tv3 = (TextView) this.findViewById(R.id.tv3);
        iv1 = (ImageView) this.findViewById(R.id.iv1);
        iv2 = (ImageView) this.findViewById(R.id.iv2);
        iv3 = (ImageView) this.findViewById(R.id.iv3);
        views = this.findViewById(R.id.views);
        tvTips = (TextView) this.findViewById(R.id.tvTips);
        rv = (XRecyclerView) this.findViewById(R.id.rv);
        ConsTants.initXrecycleView(this,false,false,rv);
        adapter = new ZjDoctorAdapter(this);
        rv.setAdapter(adapter);

        llSearch.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        // Fires the first, unfiltered doctor request, since every filter still starts empty.
        addKey();
    }
    /**
     * An empty string means "no filter": getDoctor leaves empty values out of the request.
     */
    private String aid="",taxis ="",pricebegin="",priceend="",service="",keywords="";
    /**
     * Joins the non-empty entries of map1 into comma-separated key and value strings, then splits
     * them back into parallel arrays for the request body. Keys and values are appended in the
     * same iteration, so they stay paired even though HashMap order is unspecified, as long as no
     * value itself contains a comma. Example: aid="12" and keywords="ab" give the arrays
     * {"aid","keywords"} and {"12","ab"}, in whichever order the map yields them.
     */
    private void getDoctor(){
        String keys = "" ;
        String values = "" ;
        for (Map.Entry<String, String> entry : map1.entrySet()) {
            Log.e("DoctorDebug", "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            if(!TextUtils.isEmpty(entry.getValue())) {
                if(TextUtils.isEmpty(keys)){
                    keys = entry.getKey();
                    values = entry.getValue();
                }else {
                    keys = keys+","+entry.getKey();
                    values = values+","+entry.getValue();
                }
            }
        }
        // No filter set: the body gets empty arrays.
        if(TextUtils.isEmpty(keys)) {
            setBodyParams(new String[0], new String[0]);
        }else {
            // A single key has no comma, so it is wrapped into one-element arrays instead of
            // split.
            if(keys.contains(",")) {
                setBodyParams(keys.split(","), values.split(","));
            }else {
                setBodyParams(new String[]{keys}, new String[]{values});
            }
        }
        // Code 100 routes the reply to the matching case in onSuccess; the body parameters set
        // just above go with this request.
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DoctorList, new String[0], new String[0], 100);
    }
    /**
     * Every filter change rewrites all six entries and starts a new request, so the list always
     * reflects the current fields.
     */
    private void addKey(){
        map1.put("aid",aid);
        map1.put("taxis",taxis);
        map1.put("pricebegin",pricebegin);
        map1.put("priceend",priceend);
        map1.put("service",service);
        map1.put("keywords",keywords);
        getDoctor();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll1:
                setSelectStatu(1);
                // One XialaSelect, created lazily, is shared by all three tabs.
                if(xialaSelect==null){
                    xialaSelect = new XialaSelect(this);
                }
                if(pop1==null){
                    pop1 = xialaSelect.initSelectPop1(new XialaSelect.TextListener() {
                        @Override
                        public void getShowText(String showText) {
                            taxis = showText;
                            addKey();
                        }
                    });
                }
                // The sort choice is shown as a popup anchored below views; the chosen text is
                // stored as taxis and the list refetched.
                xialaSelect.show(1,views);
                break;
            case R.id.ll2:
                // Without cached area data the area tab does nothing at all, not even the
                // highlight.
                if(allList.size()==0||child1.size()==0||child2.size()==0){

                }else {
                setSelectStatu(2);
                if(xialaSelect==null){
                    xialaSelect = new XialaSelect(this);
                }
                if(pop2==null) {
                    pop2 = xialaSelect.initSelectPop2(new XialaSelect.TextListener() {
                        @Override
                        public void getShowText(String showText) {
                            if(showText!= null) {
                                if (allList != null || allList.size() == 0) {
                                    for (int i = 0; i < allList.size(); i++) {
                                        List<AllChildBean> childs = allList.get(i).childs;
                                        if (childs != null && childs.size() > 0) {
                                            for (int j = 0; j < childs.size(); j++) {
                                                List<AllChildBean1> childs1 = childs.get(j).childs;
                                                if (childs1 != null && childs1.size() > 0) {
                                                    for (int k = 0; k < childs1.size(); k++) {
                                                        // Rebuilds each "province,city,district" string the
                                                        // way the popup reports it and compares it with the
                                                        // chosen text. Example: picking district C under
                                                        // city B in province A gives "A,B,C", which matches
                                                        // only at that district, so aid becomes its id and
                                                        // the list is refetched.
                                                        String name = allList.get(i).areaName + "," + childs.get(j).areaName
                                                                + "," + childs1.get(k).areaName;
                                                        if (name.equals(showText)) {
                                                            aid = "" + childs1.get(k).id;
                                                            addKey();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, stringList1, map, stringList2, stringList3);
                }
                xialaSelect.show(2, views);
            }
                break;
            case R.id.ll3:
                // This listener leaves the filters unchanged; price range and service are updated
                // through setPop3Text instead.
                setSelectStatu(3);
                if(xialaSelect==null){
                    xialaSelect = new XialaSelect(this);
                }
                if(pop3==null) {
                    pop3 = xialaSelect.initSelectPop3(new XialaSelect.TextListener() {
                        @Override
                        public void getShowText(String showText) {

                        }
                    });
                }
                xialaSelect.show(3,views);

                break;
            // Opens the separate doctor search screen; this list is not changed.
            case R.id.llSearch:
                intent = new Intent(this, SearchDoctorActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where,boolean isDownFromCache) throws JSONException {
        switch (where){
            case 100:
                // The list is reset on every reply, so a reply without "results" clears the list
                // and shows the empty tip.
                doctorList = new ArrayList<>();
                if (result != null && result.has("results")) {
                    doctorList = new Gson().fromJson(result.optString("results"), new TypeToken<List<DoctorBean>>(){}.getType());
                    if(doctorList==null){
                        // Gson can return null, for example for a JSON null, so this falls back to
                        // an empty list.
                        doctorList = new ArrayList<>();
                    }
                }
                if(doctorList.size()==0){
                    tvTips.setVisibility(View.VISIBLE);
                }else{
                    tvTips.setVisibility(View.GONE);
                }
                // The adapter always gets a non-null list, empty or not.
                adapter.setData(doctorList);
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    /**
     * Builds the area structures from the JSON cached under the GetArea key. For each province i
     * it fills stringList1[i], stringList2[i] with city names, stringList3[i][j] with district
     * names, and the parallel bean lists child1 and child2. All lists are reset first, so an empty
     * cache or a parse error leaves them empty or only partly filled rather than null.
     */
    private void getAllCityData(){
        Log.e("AreaDebug","start");
        allList = new ArrayList<>();
        child1 = new ArrayList<>();
        child2 = new ArrayList<>();
        stringList1    = new ArrayList<>();
        stringList2 = new ArrayList<>();
        stringList3 = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String datas = CacheUtils.readCache(this,URLConnection.GetArea);
            // No cached areas: return with empty lists, which keeps the area tab inactive.
            if(TextUtils.isEmpty(datas)){
                return;
            }
            allList = gson.fromJson(datas, new TypeToken<List<AllCityBean>>() {}.getType());
            if(allList==null){
                allList = new ArrayList<>();
            }else {
                for (int i = 0; i < allList.size(); i++) {
                    stringList1.add(allList.get(i).areaName);
                    List<AllChildBean> c1 = allList.get(i).childs;
                    List<List<AllChildBean1>> cc1 = new ArrayList<>();
                    List<String> shi = new ArrayList<>();
                    List<List<String>> str3 = new ArrayList<>();
                    // A province with null childs adds an empty name list but a null entry to
                    // child1; a city with null childs likewise adds a null entry to cc1.
                    for (int j = 0; c1 != null && j < c1.size(); j++) {
                        shi.add(c1.get(j).areaName);
                        List<AllChildBean1> c2 = c1.get(j).childs;
                        List<String> qu = new ArrayList<>();
                        for (int k = 0; c2 != null && k < c2.size(); k++) {
                            qu.add(c2.get(k).areaName);
                        }
                        str3.add(qu);
                        cc1.add(c2);
                        map.put(c1.get(j).areaName,qu);
                    }
                    map.put(allList.get(i).areaName,shi);
                    child1.add(c1);
                    child2.add(cc1);
                    stringList2.add(shi);
                    stringList3.add(str3);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("AreaDebug","Exception  "+e.toString());
        }
        Log.e("AreaDebug","end"+allList.size());
    }
    /**
     * Highlights the chosen tab's text and arrow and greys the other two; values other than 1 to 3
     * change nothing.
     */
    private void setSelectStatu(int tab){
        if(tab==1){
            tv1.setTextColor(Color.parseColor("#45aaff"));
            tv2.setTextColor(Color.parseColor("#666666"));
            tv3.setTextColor(Color.parseColor("#666666"));
            iv1.setImageResource(R.mipmap.drop_down_blue);
            iv2.setImageResource(R.mipmap.drop_down);
            iv3.setImageResource(R.mipmap.drop_down);
        }else if(tab==2){
            tv1.setTextColor(Color.parseColor("#666666"));
            tv2.setTextColor(Color.parseColor("#45aaff"));
            tv3.setTextColor(Color.parseColor("#666666"));
            iv1.setImageResource(R.mipmap.drop_down);
            iv2.setImageResource(R.mipmap.drop_down_blue);
            iv3.setImageResource(R.mipmap.drop_down);
        }else if(tab==3){
            tv1.setTextColor(Color.parseColor("#666666"));
            tv2.setTextColor(Color.parseColor("#666666"));
            tv3.setTextColor(Color.parseColor("#45aaff"));

            iv1.setImageResource(R.mipmap.drop_down);
            iv2.setImageResource(R.mipmap.drop_down);
            iv3.setImageResource(R.mipmap.drop_down_blue);
        }

    }
    /**
     * Request parameters rebuilt by addKey and read by getDoctor; created when the object is
     * built, so it exists before the first addKey call.
     */
    private Map<String,String> map1=new HashMap<>();

    /**
     * Sets the price range and service filters together and refetches the list with them.
     */
    public void setPop3Text(String pricebegin,String priceend,String service){
        this.pricebegin = pricebegin;
        this.priceend = priceend;
        this.service = service;
        addKey();
    }
}
