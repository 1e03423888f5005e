/*
 * Searches doctors by keyword. An editor action on the text field posts the trimmed text as
 * "keywords" to the doctor list endpoint with code 100. The reply's "results" array is parsed with
 * Gson into DoctorBean objects and shown through a ZjDoctorAdapter. A tip becomes visible when the
 * search finds nothing.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.ZjDoctorAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.DoctorBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDoctorActivity extends NetWorkActivity implements TextView.OnEditorActionListener {

    private XRecyclerView rv;
    private ZjDoctorAdapter adapter;
    private EditText etContent;
    private TextView tvTips;
    private List<DoctorBean> doctorList;
    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        if(where==100){
            // Starting from an empty list means a missing "results" key or a null Gson result both
            // end as an empty list, never null, before the size check and the adapter update.
            doctorList=new ArrayList<>();
            if(result!=null&&result.has("results")){
                doctorList=new Gson().fromJson(result.optString("results"),new TypeToken<List<DoctorBean>>(){}.getType());
                if(doctorList==null){
                    doctorList=new ArrayList<>();
                }
            }
            // The tip is shown only when the search returns no doctors and is hidden again on the
            // next non-empty result.
            if(doctorList.size()==0){
                tvTips.setVisibility(View.VISIBLE);
            }else{
                tvTips.setVisibility(View.GONE);
            }
            adapter.setData(doctorList);
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor);
        setTitleAndBack("专家医生");
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this,false,false,rv);
        adapter = new ZjDoctorAdapter(this);
        rv.setAdapter(adapter);
        etContent=(EditText)findViewById(R.id.etContent);
        tvTips=(TextView)findViewById(R.id.tvTips);
        etContent.setOnEditorActionListener(this);
    }

    private void getDoctor(){
        // The trimmed field text is the only body parameter, and an empty string is sent as it is.
        setBodyParams(new String[]{"keywords"},new String[]{etContent.getText().toString().trim()});
        sendConnection(HttpRequest.HttpMethod.POST,URLConnection.DoctorList,new String[0],new String[0],100);
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs on any editor action, whatever its actionId. Returning false leaves the action
        // unconsumed, so the default handling for the key also proceeds.
        String text=etContent.getText().toString().trim();
        if(text!=null){
            getDoctor();
        }
        return false;
    }
}
