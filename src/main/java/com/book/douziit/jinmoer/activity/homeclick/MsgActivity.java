/*
 * Pages through the message list in an XRecyclerView. getData posts page number pn and size ps,
 * tagged 100 to replace the list (first load or pull-to-refresh) or 101 to append the next page.
 * onSuccess parses the results array into HealthZsBean items and hands the whole list to
 * MsgAdapter, and shows tvTips when the first page is empty. Both callbacks end the matching
 * refresh, load-more or loading-image state, so the list's spinners stop on success and on
 * failure.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.MsgAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.HealthZsBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends NetWorkActivity implements View.OnClickListener, XRecyclerView.LoadingListener {
	private LinearLayout llBack;
	private XRecyclerView lv;
	/**
	 * pn is 1-based and reset to 1 on refresh. pages is the page count from reply 100 and is only
	 * updated by that reply.
	 */
	private int pn = 1, ps = 10,pages,statu;
	/**
	 * Set only by onRefresh; it tells reply 100 to end the pull-to-refresh spinner rather than
	 * hide the initial loading image.
	 */
	private boolean hasRefresh;
	private List<HealthZsBean> list;
	private MsgAdapter adapter;
	private TextView tvTitle;
	private ImageView ivLoad;
	private TextView tvTips;

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
		ConsTants.fail(this, result);
		Gson gson = new Gson();
		if (where == 100) {
			if (hasRefresh) {
				hasRefresh = false;
				lv.refreshComplete();
			} else {
				if(ivLoad!=null){
					ivLoad.setVisibility(View.GONE);
				}
			}
			if (result.has("results")) {
				// optInt yields 0 when pagecount is absent, and then every later load-more stops
				// at the page check.
				pages = result.optInt("pagecount");
				JSONArray resultArray = result.getJSONArray("results");
				list = gson.fromJson(resultArray.toString(), new TypeToken<List<HealthZsBean>>() {
				}.getType());
				// Gson can return null here, for example for a JSON null, so the list is never
				// left null for the size check or a later addAll.
				if (list == null) {
					list = new ArrayList<HealthZsBean>();
				}
			} else {
				list = new ArrayList<HealthZsBean>();
			}
			if(list.size() == 0){
				tvTips.setVisibility(View.VISIBLE);
			}else{
				tvTips.setVisibility(View.GONE);
			}
			adapter.setData(list);
		} else if (where == 101) {
			lv.loadMoreComplete();
			if (result.has("results")) {
				JSONArray resultArray = result.getJSONArray("results");
				List<HealthZsBean> moreList = gson.fromJson(resultArray.toString(), new TypeToken<List<HealthZsBean>>() {
				}.getType());
				// An empty page leaves the list and adapter unchanged; the spinner was already
				// stopped above.
				if (moreList != null && moreList.size() > 0) {
					list.addAll(moreList);
					adapter.setData(list);
				}
			}
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		// On failure pn is not rolled back, so a failed load-more still counts that page as
		// fetched.
		if (where == 100) {
			if (hasRefresh) {
				hasRefresh = false;
				lv.refreshComplete();
			}
		} else if (where == 101) {
			lv.loadMoreComplete();
		}
		if(ivLoad!=null){
			ivLoad.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		statu = getIntent().getIntExtra("statu", 0);
		init();
	}

	private void init() {
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("消息列表");
		llBack = (LinearLayout) findViewById(R.id.llBack);
		llBack.setOnClickListener(this);
		lv = (XRecyclerView) findViewById(R.id.lv);
		ConsTants.initXrecycleView(this, true, true, lv);
		lv.setLoadingListener(this);
		adapter = new MsgAdapter(this);
		lv.setAdapter(adapter);
		
		ivLoad = initLoadView();
		getData(100);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		hasRefresh = true;
		pn = 1;
		getData(100);
	}

	@Override
	public void onLoadMore() {
		// pn advances before the check. With pages = 3, a fourth load-more sets pn to 4 and only
		// stops the spinner after 900 ms. pn stays advanced until onRefresh resets it.
		pn++;
		if(pn>pages){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lv.loadMoreComplete();
				}
			}, 900);
		}else{
			getData(101);
		}
	}

	private void getData(int where) {
		// The where tag passed through decides whether onSuccess replaces the list (100) or
		// appends to it (101).
		setBodyParams(new String[] {"pn", "ps"}, new String[] {pn + "", ps + ""});
		sendConnection(HttpRequest.HttpMethod.POST, URLConnection.NoticeList,  new String[] {}, new String[] {}, where);
	}

}
