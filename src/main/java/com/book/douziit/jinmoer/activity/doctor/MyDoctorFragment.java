/*
 * Lists the user's doctors in a pull-to-refresh XRecyclerView. The list is fetched on every
 * onStart and on each pull-down refresh, always with code 100. The response's "results" array is
 * parsed with Gson into DoctorBean objects. An empty list shows a tip and a button, and the button
 * opens ZjDoctorActivity; since onStart fetches again, returning from there reloads the list.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.MyDoctorAdapter;
import com.book.douziit.jinmoer.base.NetWorkFragment;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.DoctorBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyDoctorFragment extends NetWorkFragment implements XRecyclerView.LoadingListener,View.OnClickListener {

    private View view;
    private XRecyclerView rv;
    private TextView tvButton,tvTips;
    private MyDoctorAdapter adapter;
    private Intent intent;
    /**
     * hasRefresh is set by onRefresh so that onSuccess ends the pull-to-refresh animation only for
     * fetches the user started by pulling.
     */
    private boolean hasRefresh,needLoad;//是否刷新，是否需要刷新数据
    private List<DoctorBean> doctorList;
    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        // The refresh indicator is closed before parsing, so it stops even when the result holds
        // no list.
        if(where==100){
            if(hasRefresh){
                hasRefresh=false;
                rv.refreshComplete();
            }
            // Starting from an empty list means a missing "results" key or a null Gson result both
            // end as an empty list, never null, before the size check.
            doctorList=new ArrayList<>();
            if(result!=null&&result.has("results")){
                doctorList=new Gson().fromJson(result.optString("results"), new TypeToken<List<DoctorBean>>() {
                }.getType());
                if(doctorList==null){
                    doctorList=new ArrayList<>();
                }
            }
            // With no doctors, the tip and the button to find one are shown; otherwise both are
            // hidden.
            if(doctorList.size()==0){
                tvButton.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.VISIBLE);
            }else{
                tvButton.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
            }
            adapter.setData(doctorList);
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_my_doctor,null);
        init();
        return view;
    }


    private void init(){
        rv=(XRecyclerView)view.findViewById(R.id.rv);
        tvButton=(TextView)view.findViewById(R.id.tvButton);
        tvTips=(TextView)view.findViewById(R.id.tvTips);
        ConsTants.initXrecycleView(getActivity(),false,true,rv);
        adapter=new MyDoctorAdapter(getActivity(),0);
        rv.setAdapter(adapter);
        rv.setLoadingListener(this);
        tvButton.setOnClickListener(this);
    }

    private void getData(){
        // Sends empty parameter arrays, so this fetch carries no filter, unlike the keyword search
        // in SearchDoctorActivity.
        setHasToken(new String[0],new String[0]);
        sendConnection(HttpRequest.HttpMethod.POST,URLConnection.DoctorList,new String[0],new String[0],100);
    }

    @Override
    public void onRefresh() {
        // Marks the fetch as user-started before sending, so onSuccess knows to call
        // refreshComplete.
        hasRefresh=true;
        getData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvButton:
                needLoad=true;
                intent=new Intent(getActivity(),ZjDoctorActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onStart() {
        // Fetches on every start, including the first display and each return from another screen.
        super.onStart();
        getData();
    }
}
