/*
 * Shows blood-sugar results for a date range, which defaults to the last 15 days up to today, as a
 * reached-target percentage and four interval shares in a CountView. It also shows a points score.
 * getHisSugarData posts the range twice, and onSuccess handles the replies: reply 100 classifies
 * every reading against min/aver/max, and reply 101 fills the score. The thresholds come from
 * SharedPreferences key "values". When the threshold settings screen returns, onActivityResult
 * rereads them and reclassifies the cached todayList without a new request. The other rows only
 * open their history or score activities.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.ChangeSugarAverActivity;
import com.book.douziit.jinmoer.activity.ScoreActivity;
import com.book.douziit.jinmoer.activity.history.SugarHisActivity;
import com.book.douziit.jinmoer.activity.history.ThxhdbHisActivity;
import com.book.douziit.jinmoer.activity.history.WeightHisActivity;
import com.book.douziit.jinmoer.activity.history.XueYaHisActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SugarDataBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.CountView;
import com.book.douziit.jinmoer.view.DateView2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthDataActivity extends NetWorkActivity implements
		View.OnClickListener {
	private LinearLayout llBack;
	private TextView tvTitle, tvStart, tvEnd,reaching_code;
	private LinearLayout llSuger,tvXueYa,tvWeight,tvThxhdb;
	/**
	 * Both hold "yyyy-MM-dd" strings; only their initial values are shown in tvEnd/tvStart, and
	 * later range changes live in those TextViews, not here.
	 */
	private String todayData, startData;
	private CountView countView;
	private TextView tvChange;
	private Intent intent;
	private SharedPreferences sp;
	private TextView tvScore;
	/**
	 * Last list parsed from reply 100; null until that reply arrives, and reused by
	 * onActivityResult so new thresholds can be applied to the same readings.
	 */
	private List<SugarDataBean> todayList;
	/**
	 * Defaults match the fallback "4.4:7.0:10.0" read in init; the stored values overwrite them
	 * there and after the settings screen returns.
	 */
	private double min = 4.4;
	private double aver = 7.0;
	private double max = 10.0;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private RelativeLayout rlScore;
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache)
			throws JSONException {
		// Runs for every reply before the where dispatch, so replies 100 and 101 both pass through
		// it.
		ConsTants.fail(HealthDataActivity.this, result);
		if (where == 100) {
			Gson gson = new Gson();
			float all1;
			if(result.has("results")){
				JSONArray ja = result.getJSONArray("results");
				// Each reading lands in exactly one counter, so color1+color2+color3+color4 always
				// equals all.
				int color1 = 0;// 达标的数量
				int color3 = 0;// 高于静血糖的数量
				int color4 = 0;// 高于餐后的数量
				int color2 = 0;// 低于最低值的数量
				int all = 0;
				todayList = gson.fromJson(ja.toString(),
						new TypeToken<List<SugarDataBean>>() {
						}.getType());
				if(todayList!=null&&todayList.size()>0){
					for (int i = 0; i < todayList.size(); i++) {
						SugarDataBean bean = todayList.get(i);
						// A value of 0 or less counts as not measured and is left out of all. kf,
						// wq, wcq, sq and lc are over target above aver (color3); zch, wh and wch
						// are over target above max (color4).
						if(bean.kf>0){
							all++;
							if(bean.kf<min){
								color2++;
							}else if(bean.kf>aver){
								color3++;
							}else{
								color1++;
							}
						}
						// Unlike kf, this field is checked against max, so with defaults 9.0
						// counts as reached here but would be color3 for kf.
						if(bean.zch>0){
							all++;
							if(bean.zch<min){
								color2++;
							}else if(bean.zch>max){
								color4++;
							}else{
								color1++;
							}
						}
						if(bean.wq>0){
							all++;
							if(bean.wq<min){
								color2++;
							}else if(bean.wq>aver){
								color3++;
							}else{
								color1++;
							}
						}
						if(bean.wh>0){
							all++;
							if(bean.wh<min){
								color2++;
							}else if(bean.wh>max){
								color4++;
							}else{
								color1++;
							}
						}
						if(bean.wcq>0){
							all++;
							if(bean.wcq<min){
								color2++;
							}else if(bean.wcq>aver){
								color3++;
							}else{
								color1++;
							}
						}
						if(bean.wch>0){
							all++;
							if(bean.wch<min){
								color2++;
							}else if(bean.wch>max){
								color4++;
							}else{
								color1++;
							}
						}
						if(bean.sq>0){
							all++;
							if(bean.sq<min){
								color2++;
							}else if(bean.sq>aver){
								color3++;
							}else{
								color1++;
							}
						}
						if(bean.lc>0){
							all++;
							if(bean.lc<min){
								color2++;
							}else if(bean.lc>aver){
								color3++;
							}else{
								color1++;
							}
						}
					}
					// Records exist but none has a positive reading; the view then shows a full
					// reached bar instead of dividing by zero.
					if(all == 0){// 没有一个测量值，同没有记录
						reaching_code.setText("100%");
						countView.setPer(100, 0, 0, 0);
						return;
					}
					all1 =1.0f *all;
					int reached = color1;
					// Each share is rounded on its own by adding 0.5 and truncating: 2 of 3 gives
					// 66.67+0.5, which becomes 67. Three equal thirds give 33 each, so the bar
					// parts can total 99 or 101.
					color1 = (int) (1.0f *color1/all1*100+0.5);
					color2 = (int) (1.0f *color2/all1*100+0.5);
					color3 = (int) (1.0f *color3/all1*100+0.5);
					color4 = (int) (1.0f *color4/all1*100+0.5);
					Log.e("ying", "color1:" + color1 + "color2:" + color2
							+ "color3:" + color3 + "color4:" + color4);
					// The headline rate uses the unrounded ratio saved in reached, not the rounded
					// color1. Only an exact "100.0" result is trimmed to "100".
					String db1 = Utils.formatDecimal(1.0f *reached/all1*100);
					if(db1.equals("100.0")){
						db1 = "100";
					}
					reaching_code.setText(db1+"%");
					countView.setPer(color1, color2, color3, color4);
				}else{
					reaching_code.setText("100%");
					countView.setPer(100, 0, 0, 0);
				}
				
			}else{
				reaching_code.setText("100%");
				countView.setPer(100, 0, 0, 0);
			}
		} else if (where == 101) {
			// Reply 101 only sets the score label; a reply without currentPoint shows 0.
			if(result.has("currentPoint")){
				String currentPoint = result.getString("currentPoint");
				tvScore.setText(currentPoint+"");
			}else{
				tvScore.setText("0");
			}
			if(result.has("results")){
			}
		}
	}

	@Override
	protected void onFailure(String result, int where) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jksj);
		// init must run before click, because click starts the request that reads tvStart/tvEnd
		// and the thresholds that init fills.
		init();
		click();
	}

	private void init() {
		sp = ConsTants.initSp(HealthDataActivity.this);
		todayData = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
		startData = Utils.getDateBefore(15, 0);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvStart = (TextView) findViewById(R.id.startTime);
		tvEnd = (TextView) findViewById(R.id.endTime);
		tvStart.setText(startData);
		tvEnd.setText(todayData);
		tvChange = (TextView) findViewById(R.id.tvChange);
		tvScore = (TextView) findViewById(R.id.tvScore);
		countView = (CountView) findViewById(R.id.countview);
		reaching_code = (TextView) findViewById(R.id.reaching_code);
		llSuger = (LinearLayout) findViewById(R.id.tvSugar);
		tvXueYa = (LinearLayout) findViewById(R.id.tvXueYa);
		tvWeight = (LinearLayout) findViewById(R.id.tvWeight);
		tvThxhdb = (LinearLayout) findViewById(R.id.tvThxhdb);
		rlScore = (RelativeLayout) findViewById(R.id.llScore);
		tvTitle.setText("健康数据");
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		// Stored as "min:aver:max". The three labels and the three fields are taken from split
		// parts 0, 1 and 2, so the string needs at least three parts.
		String status = sp.getString("values", "4.4:7.0:10.0");
		if(!TextUtils.isEmpty(status)&&status.contains(":")){
			tv2.setText("任何时间<"+status.split(":")[0]);
			tv3.setText("餐前/睡前>"+status.split(":")[1]);
			tv4.setText("餐后<"+status.split(":")[2]);
			min = Double.parseDouble(status.split(":")[0]);
			aver = Double.parseDouble(status.split(":")[1]);
			max = Double.parseDouble(status.split(":")[2]);
		}
	}

	/**
	 * Wires every clickable row to onClick and then loads the default range once.
	 */
	private void click() {
		llBack.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		tvThxhdb.setOnClickListener(this);
		llSuger.setOnClickListener(this);
		tvChange.setOnClickListener(this);
		tvXueYa.setOnClickListener(this);
		tvWeight.setOnClickListener(this);
		rlScore.setOnClickListener(this);
		// 获取数据
		getHisSugarData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llBack:
			finish();
			break;
		case R.id.startTime:
			DateView2.showDialog(HealthDataActivity.this, new DateView2.DoThings() {
				@Override
				public void data(String date) {
					// Removing the dashes turns "yyyy-MM-dd" into a yyyyMMdd integer, whose
					// numeric order matches calendar order. A start equal to the end is accepted.
					int day1 = Integer.parseInt(tvEnd.getText().toString().replace("-", ""));
					int day2 = Integer.parseInt(date.replace("-", ""));
					if (day2 > day1) {
						Utils.toastShort(mContext, "开始时间不能大于结束时间");
					} else {
						tvStart.setText(date);
						getHisSugarData();
					}
				}
			});
			break;
		case R.id.endTime:
			DateView2.showDialog(HealthDataActivity.this, new DateView2.DoThings() {
				@Override
				public void data(String date) {
					int day1 = Integer.parseInt(tvStart.getText().toString().replace("-", ""));
					int day2 = Integer.parseInt(date.replace("-", ""));
					// This mirrors the start-date check: only an end before the start is rejected,
					// and every accepted change reloads both replies.
					if (day2 < day1) {
						Utils.toastShort(mContext, "结束时间不能小于开始时间");
					} else {
						tvEnd.setText(date);
						getHisSugarData();
					}
				}
			});
			break;
		case R.id.tvChange:
			//血糖设置
			intent = new Intent(this,ChangeSugarAverActivity.class);
			// Request code 12 is the one onActivityResult waits for to reload thresholds.
			startActivityForResult(intent, 12);
			break;
		case R.id.llScore:
			intent = new Intent(this,ScoreActivity.class);
			startActivity(intent);
			break;
		case R.id.tvSugar:
			//血糖记录
			intent = new Intent(this,SugarHisActivity.class);
			startActivity(intent);
			break;
		case R.id.tvXueYa:
			intent = new Intent(this,XueYaHisActivity.class);
			startActivity(intent);
			break;
		case R.id.tvWeight:
			intent = new Intent(this,WeightHisActivity.class);
			startActivity(intent);
			break;
		case R.id.tvThxhdb:
			intent = new Intent(this,ThxhdbHisActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取历史测量数据
	 */
	private void getHisSugarData(){
		// Nothing is requested when not logged in, so the count view and score keep their layout
		// defaults.
		if(ConsTants.isLogin){
			String start = tvStart.getText().toString();
			String end = tvEnd.getText().toString();
			//各区间的比例数据
			setHasToken(new String[]{"from","to"}, new String[]{start,end});
			// Both requests send the same from/to, set just before each send. Replies come back to
			// onSuccess tagged 100 for interval shares and 101 for the score.
			sendConnection(HttpRequest.HttpMethod.POST, URLConnection.sugarHistory, new String[]{}, new String[]{}, 100);
			//记录
			setHasToken(new String[]{"from","to"}, new String[]{start,end});
			sendConnection(HttpRequest.HttpMethod.POST, URLConnection.ListDetail, new String[]{}, new String[]{}, 101);
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the threshold screen (code 12) triggers a refresh; cancelling
		// keeps the old thresholds and chart.
		if (resultCode == RESULT_OK) {
			if(requestCode == 12){
				//重新设置最大最小值,并显示在对应的地方
				// 设置血糖范围
				String status = sp.getString("values", "4.4:7.0:10.0");
				if(!TextUtils.isEmpty(status)&&status.contains(":")){
					tv2.setText("任何时间<"+status.split(":")[0]);
					tv3.setText("餐前/睡前>"+status.split(":")[1]);
					tv4.setText("餐后<"+status.split(":")[2]);
					
					min = Double.parseDouble(status.split(":")[0]);
					aver = Double.parseDouble(status.split(":")[1]);
					max = Double.parseDouble(status.split(":")[2]);
					
					float all1;
					int color1 = 0;// 达标的数量
					int color3 = 0;// 高于静血糖的数量
					int color4 = 0;// 高于餐后的数量
					int color2 = 0;// 低于最低值的数量
					int all = 0;
					// Same classification and rounding as reply 100 in onSuccess, run on the
					// cached list. If reply 100 has not arrived yet, todayList is null and the
					// chart resets to 100%.
					if(todayList!=null&&todayList.size()>0){
						for (int i = 0; i < todayList.size(); i++) {
							SugarDataBean bean = todayList.get(i);
							if(bean.kf>0){
								all++;
								if(bean.kf<min){
									color2++;
								}else if(bean.kf>aver){
									color3++;
								}else{
									color1++;
								}
							}
							if(bean.zch>0){
								all++;
								if(bean.zch<min){
									color2++;
								}else if(bean.zch>max){
									color4++;
								}else{
									color1++;
								}
							}
							if(bean.wq>0){
								all++;
								if(bean.wq<min){
									color2++;
								}else if(bean.wq>aver){
									color3++;
								}else{
									color1++;
								}
							}
							if(bean.wh>0){
								all++;
								if(bean.wh<min){
									color2++;
								}else if(bean.wh>max){
									color4++;
								}else{
									color1++;
								}
							}
							if(bean.wcq>0){
								all++;
								if(bean.wcq<min){
									color2++;
								}else if(bean.wcq>aver){
									color3++;
								}else{
									color1++;
								}
							}
							if(bean.wch>0){
								all++;
								if(bean.wch<min){
									color2++;
								}else if(bean.wch>max){
									color4++;
								}else{
									color1++;
								}
							}
							if(bean.sq>0){
								all++;
								if(bean.sq<min){
									color2++;
								}else if(bean.sq>aver){
									color3++;
								}else{
									color1++;
								}
							}
							if(bean.lc>0){
								all++;
								if(bean.lc<min){
									color2++;
								}else if(bean.lc>aver){
									color3++;
								}else{
									color1++;
								}
							}
						}
						if(all == 0){// 没有一个测量值，同没有记录
							reaching_code.setText("100%");
							countView.setPer(100, 0, 0, 0);
							// Returning here skips only the rest of this method; the new
							// thresholds and labels were already applied above.
							return;
						}
						all1 =1.0f *all;
						int reached = color1;
						color1 = (int) (1.0f *color1/all1*100+0.5);
						color2 = (int) (1.0f *color2/all1*100+0.5);
						color3 = (int) (1.0f *color3/all1*100+0.5);
						color4 = (int) (1.0f *color4/all1*100+0.5);
						Log.e("ying", "color1:" + color1 + "color2:" + color2
								+ "color3:" + color3 + "color4:" + color4);
						String db1 = Utils.formatDecimal(1.0f *reached/all1*100);
						if(db1.equals("100.0")){
							db1 = "100";
						}
						reaching_code.setText(db1+"%");
						countView.setPer(color1, color2, color3, color4);
					}else{
						reaching_code.setText("100%");
						countView.setPer(100, 0, 0, 0);
					}
				}
			}
		}
	}
}
