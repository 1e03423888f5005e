/*
 * Health assessment menu with two rows. One opens the health record activity, and the other shows
 * a toast and then opens WebActivity on an assessment page. The back row finishes the activity.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.HealthDanganActivity;
import com.book.douziit.jinmoer.activity.WebActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthPingGuActivity extends NetWorkActivity implements View.OnClickListener{
	private Intent intent;
	public LinearLayout llBack;
	public LinearLayout ll_jkda;
	public LinearLayout ll_zzpg;
	
	/**
	 * No request is sent from this screen, so neither network callback has anything to handle.
	 */
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache)
			throws JSONException {
	}

	@Override
	protected void onFailure(String result, int where) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_pinggu);
		init();
	}

	private void init() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("健康评估");
		llBack = (LinearLayout) findViewById(R.id.llBack);
		ll_jkda = (LinearLayout) findViewById(R.id.ll_jkda);
		ll_zzpg = (LinearLayout) findViewById(R.id.ll_zzpg);
		llBack.setOnClickListener(this);
		ll_jkda.setOnClickListener(this);
		ll_zzpg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llBack:
			finish();
			break;
		// Each row reuses the single intent field, replacing it on every click.
		case R.id.ll_jkda://健康档案
			intent = new Intent(this, HealthDanganActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_zzpg://症状评估
			Utils.toastShort(mContext, "正在开发中,敬请期待");
			intent = new Intent(this, WebActivity.class);
			// WebActivity receives the page address under "url" and its heading under "title"; the
			// base address comes from the system property "jinmoer.url" when set.
			intent.putExtra("url", System.getProperty("jinmoer.url", "http://api.healthapp.example") + "/Appraise.aspx");
			intent.putExtra("title", "糖尿病症状评估");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	

}
