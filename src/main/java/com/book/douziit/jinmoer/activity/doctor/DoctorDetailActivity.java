/*
 * Shows one doctor's profile, consultation prices, specialities, review counts and reviews. It
 * also lets the user follow or unfollow the doctor, open the review page, read consultation tips
 * and start a consultation. init builds five review-filter tabs and then requests the details with
 * code 100, so onSuccess can write the counts into those tabs. Codes 1 and 2 are the follow and
 * unfollow replies; they update mydoctor, which in turn decides which request the next follow
 * click sends. The filter tabs only change which one is selected and send no request.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.PjAdapter;
import com.book.douziit.jinmoer.base.CjsActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.DoctorBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.AutoLinefeedLayout;
import com.book.douziit.jinmoer.view.CircleImageView;
import com.book.douziit.jinmoer.view.SelectPayTypePop;
import com.book.douziit.jinmoer.view.WxTipsDialog;
import com.bumptech.glide.Glide;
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

public class DoctorDetailActivity extends CjsActivity implements View.OnClickListener {
    private LinearLayout llStatu1 , llStatu2 , llStatu3 , llZx;
    /**
     * tvStatu1–3 show the three consultation prices, tvGz shows the follow label, and tvTips is
     * shown when there are no reviews.
     */
    private TextView tvStatu1 , tvStatu2 , tvStatu3 , tvName, tvJob , tvYy, tvZc , tvDescrib , tvGz , tvZx , tvTips ;
    /**
     * auto holds one chip per speciality; auto1 holds the five review-filter tabs.
     */
    private AutoLinefeedLayout auto , auto1 ;
    private RelativeLayout rlGz ;
    private CircleImageView ivHead ;
    private WxTipsDialog wxTipsDialog ;
    private ImageView ivPj ;
    private XRecyclerView rv ;
    private PjAdapter adapter ;

    private Intent intent ;
    private SelectPayTypePop typePop ;
    private int doctorId ;
    /**
     * 0 means the doctor is not followed; any other value means followed. It is set from the
     * detail reply and by the follow/unfollow replies.
     */
    private int mydoctor ;//是否是我的医生

    private List<DoctorBean> list ;

    /**
     * Starting tab labels with zero counts. They are replaced by the real counts once details
     * load.
     */
    private String [] arr = new String[]{"全部(0)" , "很满意(0)" , "满意(0)" , "一般(0)" , "不满意(0)"} ;
    /**
     * maps links each tab index 0–4 to its TextView, and mapboo records whether that tab is
     * selected. Both are filled in init before any request, so the maps.get calls in onSuccess
     * always find an entry.
     */
    private Map<Integer , TextView> maps = new HashMap<>() ;
    private Map<Integer , Boolean> mapboo = new HashMap<>() ;

    /**
     * Prices per consultation, taken from consultt, consultp and consultv in that order.
     */
    private int twPrice , dhPrice , spPrice ;
    /**
     * Raw JSON text of the review list, kept as "[]" when none arrived so that parsing yields an
     * empty list.
     */
    private String plList = "[]" ;

    @Override
    protected void onSuccess(JSONObject jsonObject, int status, boolean fromCache) throws JSONException {
        // Every branch runs only when ConsTants.fail returns false for the reply.
        if(!ConsTants.fail(this, jsonObject)){
            if(status == 100){
                // The list is reset before parsing, so the empty check below works even when the
                // reply has no "results".
                list = new ArrayList<>();
                if(jsonObject != null){
                    tvName.setText(""+jsonObject.optString("name"));

                    // optString gives an empty string for a missing key, so a missing title falls
                    // through to the "no position" text.
                    String job = ""+jsonObject.optString("title");
                    if(TextUtils.isEmpty(job)){
                        tvJob.setText("暂无职位");
                    }else{
                        tvJob.setText(""+jsonObject.optString("title"));
                    }

                    tvYy.setText(""+jsonObject.optString("units"));
                    twPrice = jsonObject.optInt("consultt");
                    dhPrice = jsonObject.optInt("consultp");
                    spPrice = jsonObject.optInt("consultv");
                    tvStatu1.setText("￥"+twPrice + "/次");
                    tvStatu2.setText("￥"+dhPrice + "/次");
                    tvStatu3.setText("￥"+spPrice + "/次");

                    // Loads the photo URL as a centre-cropped bitmap, showing the default head
                    // image until it arrives.
                    Glide.with(this)
                            .load(""+jsonObject.optString("photo"))
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.mipmap.head_picture)
                            .into(ivHead);

                    String zc = jsonObject.optString("good");
                    if(TextUtils.isEmpty(zc)){
                        tvZc.setText("暂无详细资料");
                    }else{
                        tvZc.setText(""+zc);
                    }

                    String jj = jsonObject.optString("intro");
                    if(TextUtils.isEmpty(jj)){
                        tvDescrib.setText("暂无简介");
                    }else{
                        tvDescrib.setText(""+jj);
                    }

                    // Old chips are removed first, so a repeated detail load does not duplicate
                    // specialities.
                    auto.removeAllViews();
                    String professionals = jsonObject.optString("professionals");
                    if(!TextUtils.isEmpty(professionals)){
                        // A comma-separated value gives one chip per part, for example "A,B" gives
                        // two chips. A value with no comma gives a single chip.
                        if(professionals.contains(",")){
                            String[] arr = professionals.split(",");
                            if(arr != null && arr.length > 0){
                                for(int i=0 ; i<arr.length ; i++){
                                    View auto_zc = getLayoutInflater().inflate(R.layout.auto_zc,null);
                                    TextView tvAuto = (TextView) auto_zc.findViewById(R.id.tvAuto);
                                    tvAuto.setText(""+arr[i]);
                                    auto.addView(auto_zc);
                                }
                            }
                        }else{
                            View auto_zc = getLayoutInflater().inflate(R.layout.auto_zc,null);
                            TextView tvAuto = (TextView) auto_zc.findViewById(R.id.tvAuto);
                            tvAuto.setText(professionals);
                            auto.addView(auto_zc);
                        }
                    }

                    // Each tab shows its label plus the server count, for example evaluate1 = 3
                    // gives "很满意(3)".
                    maps.get(0).setText("全部("+jsonObject.optString("evaluateall")+")");
                    maps.get(1).setText("很满意("+jsonObject.optString("evaluate1")+")");
                    maps.get(2).setText("满意("+jsonObject.optString("evaluate2")+")");
                    maps.get(3).setText("一般("+jsonObject.optString("evaluate3")+")");
                    maps.get(4).setText("不满意("+jsonObject.optString("evaluate4")+")");

                    // Sets the follow label so it matches the state the next rlGz click will act
                    // on.
                    mydoctor = jsonObject.optInt("mydoctor");
                    if(mydoctor == 0){
                        tvGz.setText("关注");
                    }else{
                        tvGz.setText("取消关注");
                    }

                    // An empty "results" string is replaced with "[]", and a null from Gson
                    // becomes an empty list, so adapter.setData never receives null.
                    if(jsonObject.has("results")){
                        plList = jsonObject.optString("results");
                        if(TextUtils.isEmpty(plList)){
                            plList = "[]";
                        }
                        list = new Gson().fromJson(plList , new TypeToken<List<DoctorBean>>(){}.getType());
                        if(list == null){
                            list = new ArrayList<>();
                        }
                    }
                }
                // The "no reviews" tip is shown only when the parsed list is empty.
                if(list.size() == 0){
                    tvTips.setVisibility(View.VISIBLE);
                }else{
                    tvTips.setVisibility(View.GONE);
                }
                adapter.setData(list);
            }else if(status == 1){
                Utils.toastShort(this , "关注成功，可在我的医生列表查看");
                tvGz.setText("取消关注");
                mydoctor = 1 ;
            }else if(status == 2){
                // Code 2 is the unfollow reply, which puts the screen back into the follow state.
                Utils.toastShort(this , "已取消关注");
                tvGz.setText("关注");
                mydoctor = 0 ;
            }
        }
    }

    @Override
    protected void onFailure(String string, int status) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        init() ;
    }

    private void init(){
        // Defaults to 0 when the caller passes no id. That 0 is then used in every request.
        doctorId = getIntent().getIntExtra("id" , 0);
        setTitleAndBack("医生详情");
        llStatu1 = (LinearLayout) findViewById(R.id.llStatu1);
        llStatu2 = (LinearLayout) findViewById(R.id.llStatu2);
        llStatu3 = (LinearLayout) findViewById(R.id.llStatu3);
        tvStatu1 = (TextView) findViewById(R.id.tvStatu1);
        tvStatu2 = (TextView) findViewById(R.id.tvStatu2);
        tvStatu3 = (TextView) findViewById(R.id.tvStatu3);
        ivPj = (ImageView) findViewById(R.id.ivPj);
        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvName = (TextView) findViewById(R.id.tvName);
        tvJob = (TextView) findViewById(R.id.tvJob);
        tvYy = (TextView) findViewById(R.id.tvYy);
        tvZc = (TextView) findViewById(R.id.tvZc);
        tvDescrib = (TextView) findViewById(R.id.tvDescrib);
        rlGz = (RelativeLayout) findViewById(R.id.rlGz);
        llZx = (LinearLayout) findViewById(R.id.llZx);
        tvGz = (TextView) findViewById(R.id.tvGz);
        tvZx = (TextView) findViewById(R.id.tvZx);
        auto = (AutoLinefeedLayout) findViewById(R.id.auto);
        auto1 = (AutoLinefeedLayout) findViewById(R.id.auto1);
        rv = (XRecyclerView) findViewById(R.id.rv);
        // Nested scrolling is turned off so the review list scrolls together with the surrounding
        // page rather than on its own.
        ConsTants.initXrecycleView(this,false,false,rv);
        rv.setNestedScrollingEnabled(false);
        adapter = new PjAdapter(this);
        rv.setAdapter(adapter);

        auto1.removeAllViews();
        // Builds the five filter tabs. Each is tagged with its index, and only tab 0 ("all")
        // starts selected.
        for(int i=0 ; i<5 ; i++){
            View auto_pj = getLayoutInflater().inflate(R.layout.auto_pj,null);
            final TextView tvAuto1 = (TextView) auto_pj.findViewById(R.id.tvAuto);
            tvAuto1.setTag(i);
            maps.put(i , tvAuto1) ;
            if(i == 0){
                mapboo.put(i , true) ;
                tvAuto1.setSelected(true);
            }else{
                mapboo.put(i , false) ;
                tvAuto1.setSelected(false);
            }
            tvAuto1.setText(arr[i]);
            tvAuto1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tab does nothing. Tapping another one selects it and
                    // clears the other four, so exactly one tab stays selected.
                    int item = (int) v.getTag();
                    if(!mapboo.get(item)){
                        mapboo.put(item , true) ;
                        maps.get(item).setSelected(true);
                        for(int j=0 ; j<5 ; j++){
                            if(item != j){
                                mapboo.put(j , false) ;
                                maps.get(j).setSelected(false);
                            }
                        }
                    }
                }
            });
            auto1.addView(auto_pj);
        }
        ivPj.setOnClickListener(this);
        rlGz.setOnClickListener(this);
        llZx.setOnClickListener(this);
        llStatu1.setOnClickListener(this);
        llStatu2.setOnClickListener(this);
        llStatu3.setOnClickListener(this);
        // The detail request is sent only after the tabs exist, because onSuccess writes the
        // counts into them.
        getDetail();
    }

    private void getDetail(){
        // The doctor id is the only parameter. Code 100 sends the reply to the profile branch.
        setHasToken(new String[]{"id"} , new String[]{""+doctorId});
        sendConnection(HttpRequest.HttpMethod.POST , URLConnection.DoctorInfo , new String[0]
                , new String[0] , 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llStatu1:
                // One dialog is created lazily and shared by all three consultation rows.
                // setContent picks the text by index: 0, 1 or 2.
                if(wxTipsDialog == null){
                    wxTipsDialog = new WxTipsDialog(this);
                }
                wxTipsDialog.setContent(0);
                wxTipsDialog.show();
                break;
            case R.id.llStatu2:
                if(wxTipsDialog == null){
                    wxTipsDialog = new WxTipsDialog(this);
                }
                wxTipsDialog.setContent(1);
                wxTipsDialog.show();
                break;
            case R.id.llStatu3:
                if(wxTipsDialog == null){
                    wxTipsDialog = new WxTipsDialog(this);
                }
                wxTipsDialog.setContent(2);
                wxTipsDialog.show();
                break;
            case R.id.ivPj:
                intent = new Intent(this , DoctorPjActivity.class);
                intent.putExtra("id" , doctorId);
                startActivity(intent);
                break;
            case R.id.rlGz:
                // The same id is posted to either the save or the delete endpoint depending on
                // mydoctor. The reply codes 1 and 2 then flip the state in onSuccess.
                if(mydoctor == 0){
                    setHasToken(new String[]{"id"} , new String[]{""+doctorId});
                    sendConnection(HttpRequest.HttpMethod.POST , URLConnection.DoctorPatientSave , new String[0]
                            , new String[0] , 1);
                }else{
                    setHasToken(new String[]{"id"} , new String[]{""+doctorId});
                    sendConnection(HttpRequest.HttpMethod.POST , URLConnection.DoctorPatientDelete , new String[0]
                            , new String[0] , 2);
                }
                break;
            case R.id.llZx:
                // The popup and its listener are created only on the first tap; later taps just
                // show it again.
                if(typePop == null){
                    typePop = new SelectPayTypePop();
                    typePop.showSelectPop(this, new SelectPayTypePop.TextListener() {
                        @Override
                        public void getShowText(String keyValue, int type) {
                            // The selected consultation type is passed on together with the
                            // doctor's displayed name and id.
                            intent = new Intent(mContext , ZxDetailActivity.class);
                            intent.putExtra("title" , tvName.getText().toString());
                            intent.putExtra("id" , doctorId);
                            intent.putExtra("type" , type);
                            startActivity(intent);
                        }
                    });
                }
                typePop.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is visible, then cancels it and drops the reference when the
        // screen is destroyed.
        if(wxTipsDialog != null) {
            if (wxTipsDialog.isShowing()){
                wxTipsDialog.dismiss();
            }
            wxTipsDialog.cancel();
            wxTipsDialog = null;
        }
    }

}
