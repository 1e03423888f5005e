/*
 * Doctor consultation tab: a title bar, a header holding a three-entry grid and an empty-state
 * hint, and a list of consultation records loaded by POST. initView builds the header, attaches it
 * to the recycler ahead of the adapter, then requests page 1 with code 100. Pull-to-refresh resets
 * pn and sends code 100 again. Only code-100 replies are handled, and each one replaces the whole
 * list shown by recordAdapter.
 */
package com.book.douziit.jinmoer.Fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.doctor.MoerZxDetailActivity;
import com.book.douziit.jinmoer.activity.doctor.MyDoctorActivity;
import com.book.douziit.jinmoer.activity.doctor.ZjDoctorActivity;
import com.book.douziit.jinmoer.adapter.second.DoctorGwAdapter;
import com.book.douziit.jinmoer.adapter.second.ZxRecordAdapter;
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

public class WenDoctorFragment extends NetWorkFragment implements XRecyclerView.LoadingListener {


    private View view;
    private XRecyclerView rv;
    private TextView tvTitle, tvTips;
    private boolean hasRefresh;
    private int pn = 1;
    private int ps = 10;
    private List<DoctorBean> list;
    private ZxRecordAdapter recordAdapter;
    private View headView;
    private Intent intent;
    private GridView gw;
    private DoctorGwAdapter doctorGwAdapter;

    @Override
    protected void onSuccess(JSONObject object, int where, boolean fromCache) {
        if (where == 100) {
            // A refresh spinner is closed before the data is applied, whatever the reply holds.
            if (hasRefresh) {
                hasRefresh = false;
                rv.refreshComplete();
            }
            if(object!=null&&object.has("results")){
                list=new Gson().fromJson(object.optString("results"),new TypeToken<List<DoctorBean>>(){}.getType());

            }
            // A missing, null or empty result becomes an empty list and shows the hint, so setData
            // never receives null.
            if(list!=null&&list.size()>0){
                tvTips.setVisibility(View.GONE);
            }else {
                tvTips.setVisibility(View.VISIBLE);
                list=new ArrayList<>();
            }
            recordAdapter.setData(list);
        }

    }

    @Override
    protected void onFailure(String error, int where) {
        // Only a refresh failure needs handling; a failed first load leaves the header and an
        // empty list.
        if (where == 100 && hasRefresh) {
            hasRefresh = false;
            rv.refreshComplete();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_wendoctor, null);
        initView();
        return view;
    }

    private void initView() {
        //头布局
        view.findViewById(R.id.llBack).setVisibility(View.GONE);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("问医生");

        // The hint and the grid live in this header view, so the empty-state text scrolls with the
        // list above the records.
        headView=getActivity().getLayoutInflater().inflate(R.layout.doctor_head,null);
        tvTips=(TextView) headView.findViewById(R.id.tvTips);
        tvTips.setText("点击摩尔医生或专家医生\n开始咨询吧~");
        gw=(GridView) headView.findViewById(R.id.gw);
        doctorGwAdapter=new DoctorGwAdapter(getActivity());
        gw.setAdapter(doctorGwAdapter);
        //内容初始化
        rv = (XRecyclerView) view.findViewById(R.id.rv);
        ConsTants.initXrecycleView(getActivity(), false, true, rv);
        rv.setLoadingListener(this);
        recordAdapter = new ZxRecordAdapter(getActivity());
        // The header is added before setAdapter, matching the order the recycler sets up its rows.
        rv.addHeaderView(headView);
        rv.setAdapter(recordAdapter);

        //按钮的点击事件
        gw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions 0 to 2 each open a fixed screen and rely on the grid adapter's
                // item order; any other position does nothing.
                if(position==0){//跳转到我的医生
                    intent=new Intent(getActivity(), MyDoctorActivity.class);
                    startActivity(intent);

                }else if(position==1){//跳转到摩尔在线
                    intent=new Intent(getActivity(), MoerZxDetailActivity.class);
                    startActivity(intent);
                }else if(position==2){//跳转到专家医生
                    intent=new Intent(getActivity(), ZjDoctorActivity.class);
                    startActivity(intent);

                }
            }
        });


        getData(100);

    }

    private void getData(int code) {
        // Page size is sent as 20, not the ps field's 10, with parameters passed through
        // setHasToken instead of setBodyParams.
        setHasToken(new String[]{"pn", "ps"}, new String[]{pn + "", 20 + ""});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.ConsultationList, new String[]{}, new String[]{}, code);
    }

    @Override
    public void onRefresh() {
        // Refresh always starts again from the first page.
        pn = 1;
        hasRefresh = true;
        getData(100);
    }

    @Override
    public void onLoadMore() {

    }
}
