/*
 * Shows and edits a user's profile as eight label/value rows drawn by a MyInfoAdapter. Row values
 * come from an InfoBean passed in the launching intent, or from a profile request whose reply
 * arrives in onSuccess with code 100. A second request, code 1, loads the treatment options used
 * to turn the stored treatment id into a label. doThings(position) opens a picker for one row,
 * writes the chosen text into that row, sets the request parameters and posts the edit with code
 * 101. Weight is picked in WeightActivity and comes back through onActivityResult.
 */
package com.book.douziit.jinmoer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.MyInfoAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.InfoBean;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.DateView2;
import com.book.douziit.jinmoer.view.UnderGraySelectString;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends NetWorkActivity implements View.OnClickListener {

    private XRecyclerView lv;
    private SharedPreferences  sp;
    private SharedPreferences.Editor editor;
    private InfoBean infoBean;
    private MyInfoAdapter adapter;
    private List<ConfigBean> list;
    /**
     * Row labels in display order; a label's index is the position used by list.get(n) and by the
     * cases in doThings, so reordering this array breaks that mapping.
     */
    private String[] arr={"性别","生日","用户类型","身高(CM)","体重(KG)","体力活动","确诊时间","治疗方式",};

    /**
     * Option lists for the pickers; each picker's zero-based index is turned into a server code
     * elsewhere.
     */
    private ArrayList<String> sex;
    private ArrayList<String> userType;
    private ArrayList<String> high;
    private ArrayList<String> weight;
    private ArrayList<String> tlhd;
    private ArrayList<String> zlfs;
    /**
     * Treatment options parsed from the server; zlfs holds their labels in the same order, so
     * picker index num maps to zlfsList.get(num).id.
     */
    private List<ConfigBean> zlfsList;
    /**
     * Current treatment id, kept so that whichever arrives second, the profile or the options, can
     * still resolve the label for row 7.
     */
    private int treatment;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean isCache) throws JSONException {
        // Every response passes through ConsTants.fail first, before the request code is checked.
        ConsTants.fail(this,result);
        Gson gson =new Gson();
        // Request codes: 100 is the profile load, 101 is an edit, 1 is the treatment options list.
        if(where==100){
            if(result.has("info")){
                try {
                    // Stores the raw profile response under the personInfo URL key.
                    CacheUtils.saveCache(this,URLConnection.personInfo,result.toString());
                    infoBean = gson.fromJson(result.getJSONObject("info").toString(), InfoBean.class);
                    if(infoBean!=null){
                        // sex 1 shows as male and 2 as female; any other value leaves the row as
                        // it was.
                        if(infoBean.sex==1){
                            list.get(0).value="男";
                        }else if(infoBean.sex==2){
                            list.get(0).value="女";
                        }
                        list.get(1).value=infoBean.birthday;
                        if(infoBean.usertype==1){
                            list.get(2).value="患者";
                        }else if(infoBean.usertype==2){
                            list.get(2).value="家属";
                        }
                        // A zero stature shows as an empty row instead of "0"; weight below
                        // follows the same rule.
                        if(infoBean.stature==0){
                            list.get(3).value="";
                        }else {
                            list.get(3).value=""+infoBean.stature;
                        }
                        if(infoBean.weight==0){
                            list.get(4).value="";
                        }else {
                            list.get(4).value=""+infoBean.weight;
                        }
                        // Levels 1 to 3 use the same labels, in the same order, as tlhd, so picker
                        // index num + 1 matches these codes.
                        if(infoBean.activitylevel==0){
                            list.get(5).value="";
                        }else if(infoBean.activitylevel==1){
                            list.get(5).value="轻(如办公室/退休)";
                        }else if(infoBean.activitylevel==2){
                            list.get(5).value="中(如电工安装)";
                        }else if(infoBean.activitylevel==3){
                            list.get(5).value="重(如搬运工)";
                        }
                        list.get(6).value=infoBean.confirmed;
                        treatment = infoBean.treatment;
                        // Resolves the treatment label only if the options are already loaded;
                        // otherwise the where==1 branch fills row 7 from the saved treatment id.
                        if(zlfsList!=null&&zlfsList.size()>0){
                            for(int i=0;i<zlfsList.size();i++){
                                if(treatment == zlfsList.get(i).id){
                                    list.get(7).value=zlfsList.get(i).value;
                                }
                            }
                        }
                    }
                    // Only redraws the rows, because the adapter was already given this list
                    // through setData.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(where==101){
            // The success toast shows only when ConsTants.fail reports no failure;
            // ShouldRefreshImg is then set to true on ConsTants.
            if(!ConsTants.fail(this,result)){
                Utils.toastShort(mContext,"修改成功");
                ConsTants.ShouldRefreshImg=true;
            }
        }else if(where==1){
            // Parses the results array into ConfigBean entries carrying id and value.
            zlfsList = gson.fromJson(result.getJSONArray("results").toString(),new TypeToken<List<ConfigBean>>() {}.getType());
            if(zlfsList!=null&&zlfsList.size()>0){
                for(int i=0;i<zlfsList.size();i++){
                    // The loop does not stop at a match, so if ids repeat, the last matching entry
                    // sets the label.
                    if(treatment == zlfsList.get(i).id){
                        list.get(7).value=zlfsList.get(i).value;
                    }
                    // Labels are added in list order, which keeps zlfs index-aligned with
                    // zlfsList.
                    zlfs.add(zlfsList.get(i).value);
                }
            }
            // Hands the rows to the adapter here, because without an intent extra onCreate calls
            // setData only in its intent branch.
            adapter.setData(list);
        }
    }
    @Override
    protected void onFailure(String msg,int where) {

    }


    /**
     * 初始化集合
     */
    private void initContact() {
        sex=new ArrayList<>();
        userType=new ArrayList<>();
        high=new ArrayList<>();
        weight=new ArrayList<>();
        tlhd=new ArrayList<>();
        zlfs =new ArrayList<>();
        sex.add("男");
        sex.add("女");
        userType.add("患者");
        userType.add("家属");
        // Heights run from 100 to 249 as strings, for example index 70 is "170"; weights run from
        // 0 to 139.
        for(int i=100;i<250;i++){
            high.add(""+i);
        }
        for(int i=0;i<140;i++){
            weight.add(""+i);
        }
        tlhd.add("轻(如办公室/退休)");
        tlhd.add("中(如电工安装)");
        tlhd.add("重(如搬运工)");
        // Sets the single body parameter name=treatment and sends request code 1 to getContact,
        // which the where==1 branch handles.
        setBodyParams(new String[]{"name"}, new String[]{"treatment"});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.getContact,new String[]{},new String[]{},1);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info);
        sp = ConsTants.initSp(this);
        editor = sp.edit();
        // Starts the options request and fills the picker lists before the row list is built
        // below.
        initContact();
        list=new ArrayList<>();
        // One ConfigBean per label; each value stays unset until a profile fills it.
        for(int i=0;i<arr.length;i++){
            ConfigBean bean = new ConfigBean();
            bean.key=arr[i];
            list.add(bean);
        }
        setTitleAndBack("个人信息");
        lv = (XRecyclerView) findViewById(R.id.lv);
        ConsTants.initXrecycleView(this,false,false,lv);
        adapter = new MyInfoAdapter(this);
        lv.setAdapter(adapter);
        // With an InfoBean from the intent, the rows are filled directly; otherwise getInfo
        // requests the profile.
        infoBean = (InfoBean) getIntent().getSerializableExtra("info");
        if(infoBean!=null){
            if(infoBean.sex==1){
                list.get(0).value="男";
            }else if(infoBean.sex==2){
                list.get(0).value="女";
            }
            list.get(1).value=infoBean.birthday;
            if(infoBean.usertype==1){
                list.get(2).value="患者";
            }else if(infoBean.usertype==2){
                list.get(2).value="家属";
            }
            if(infoBean.stature==0){
                list.get(3).value="";
            }else {
                list.get(3).value=""+infoBean.stature;
            }
            if(infoBean.weight==0){
                list.get(4).value="";
            }else {
                list.get(4).value=""+infoBean.weight;
            }
            if(infoBean.activitylevel==0){
                list.get(5).value="";
            }else if(infoBean.activitylevel==1){
                list.get(5).value="轻(如办公室/退休)";
            }else if(infoBean.activitylevel==2){
                list.get(5).value="中(如电工安装)";
            }else if(infoBean.activitylevel==3){
                list.get(5).value="重(如搬运工)";
            }
            list.get(6).value=infoBean.confirmed;
            treatment = infoBean.treatment;
            // Row 7 resolves here only if the options are already present; otherwise the saved
            // treatment id lets the where==1 branch fill it later.
            if(zlfsList!=null&&zlfsList.size()>0){
                for(int i=0;i<zlfsList.size();i++){
                    if(treatment == zlfsList.get(i).id){
                        list.get(7).value=zlfsList.get(i).value;
                    }
                }
            }
            adapter.setData(list);
        }else {
            getInfo();
        }

    }
    @Override
    public void onClick(View v) {

    }

    private void getInfo() {
        // The profile request carries only the token and uses code 100.
        setBodyParams(new String[]{"token"}, new String[]{ConsTants.token});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.personInfo,new String[]{},new String[]{},100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * position is the row index in arr and list; each case opens an input for that row and, on a
     * choice, updates the row and calls change.
     */
    public void doThings(final int position) {
        switch (position) {
            case 0://性别
                UnderGraySelectString.showSelectPop(this,sex,new UnderGraySelectString. TextListener(){
                    @Override
                    public void getShowText(String text, int num) {
                        list.get(position).value=text;
                        // num is zero-based, so adding 1 gives the server code: the second entry
                        // is sent as sex=2, matching the decoding in onSuccess.
                        setHasToken(new String[]{"sex"},new String[]{(num+1)+""});
                        change();
                    }


                });
                break;
            case 1://生日
                DateView2.showDialog(this,new DateView2.DoThings() {
                    @Override
                    public void data(String time) {
                        list.get(position).value =time;
                        // The date text from the dialog is shown and sent unchanged.
                        setHasToken(new String[]{"birthday"},new String[]{time});
                        change();
                    }
                });
                break;
            case 2://用户类型
                UnderGraySelectString.showSelectPop(this,userType,new UnderGraySelectString. TextListener(){
                    @Override
                    public void getShowText(String text, int num) {
                        list.get(position).value=text;
                        // Same offset as sex: the first user type is sent as 1 and the second as
                        // 2.
                        setHasToken(new String[]{"usertype"},new String[]{(num+1)+""});
                        change();
                    }
                });
                break;
            case 3://身高
                UnderGraySelectString.showSelectPop(this,high,new UnderGraySelectString. TextListener(){
                    @Override
                    public void getShowText(String text, int num) {
                        list.get(position).value=text;
                        // Height is sent as the chosen text itself, for example "170", not as an
                        // index.
                        setHasToken(new String[]{"stature"},new String[]{text});
                        change();
                    }
                });
                break;
            case 4://体重

                // Weight is chosen in WeightActivity with result=true; the answer comes back in
                // onActivityResult under request code 123.
                Intent intent = new Intent(this, WeightActivity.class);
                intent.putExtra("result",true);
                startActivityForResult(intent, 123);
                break;
            case 5://体力活动
                UnderGraySelectString.showSelectPop(this,tlhd,new UnderGraySelectString. TextListener(){
                    @Override
                    public void getShowText(String text, int num) {
                        list.get(position).value=text;
                        // The offset maps the three tlhd entries to levels 1 to 3, the same codes
                        // decoded in onSuccess.
                        setHasToken(new String[]{"activitylevel"},new String[]{(num+1)+""});
                        change();
                    }
                });
                break;
            case 6://确诊时间
                DateView2.showDialog(this,new DateView2.DoThings() {
                    @Override
                    public void data(String time) {
                        // Uses index 6 directly, which equals position in this case.
                        list.get(6).value=time;
                        setHasToken(new String[]{"confirmed"},new String[]{time});
                        change();
                    }
                });
                break;
            case 7://治疗方式
                // An empty zlfs means the options reply has not filled it, so the picker would
                // have nothing to show; the user is told to retry.
                if (zlfs.size()==0) {
                    Utils.toastShort(mContext,"网络不佳，请稍后重试");
                    return;
                }
                UnderGraySelectString.showSelectPop(this, zlfs, new UnderGraySelectString.TextListener() {
                    @Override
                    public void getShowText(String text, int num) {
                        list.get(position).value = text;
                        // Sends the option's id, not its label, found through the index alignment
                        // of zlfs and zlfsList.
                        setHasToken(new String[]{"treatment"}, new String[]{zlfsList.get(num).id + ""});
                        change();
                    }
                });
                break;
        }
    }
    //让数据改变
    private void change() {
        // Redraws with the row already changed, then posts with whatever parameters setHasToken
        // set just before; the reply comes back under code 101.
        adapter.notifyDataSetChanged();
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.EditPersonInfo,new String[]{},new String[]{},101);
    }

    private Uri photoUri;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //请求体重返回的内容
        if(resultCode==RESULT_OK){
            // Acts only on RESULT_OK for the weight request 123 with non-null data.
            if(requestCode==123){
                if(data!=null){
                    String result=""+data.getStringExtra("result");
                    // The returned text becomes row 4 and is posted as the weight parameter
                    // through change, as with the other rows.
                    list.get(4).value=result;
                    setHasToken(new String[]{"weight"},new String[]{result});
                    change();
                }
            }
        }
    }
}
