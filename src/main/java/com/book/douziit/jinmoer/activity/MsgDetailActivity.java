/*
 * Shows one message in detail. The title, brief and time come from intent extras and are set at
 * once; the body and read count arrive from a GET request keyed by the "id" extra. onCreate fills
 * the header, and init binds the WebView and then sends request 100. onSuccess renders the first
 * result's content as HTML and writes the read count.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.HealthZsBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends NetWorkActivity {
    private String title;
    private String brief;
    private String time;
    private String id;
    private TextView tvBt;
    private TextView tvTime;
    private TextView tvPl;
    private TextView tvJj;
    private WebView web;
    private String read;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean isCache) throws JSONException {
        ConsTants.fail(this, result);
        if (where == 100) {
            Gson gson = new Gson();
            if (result.has("results")) {
                List<HealthZsBean> lists = gson.fromJson(result.getJSONArray("results").toString(),
                        new TypeToken<List<HealthZsBean>>() {
                        }.getType());
                // Only the first element is used. An empty or absent result leaves the WebView
                // blank and the read-count text unchanged.
                if (lists != null && lists.size() > 0) {
                    String content = lists.get(0).content + "";
                    // Concatenating with "" turns a null content into the text "null". The content
                    // passes through Utils.getNewContent and is loaded with a null base URL as
                    // UTF-8 HTML.
                    web.loadDataWithBaseURL(null,Utils.getNewContent(content),"text/html","utf-8",null);
                    read = lists.get(0).rcount;
                    //设置阅读人数
                    tvPl.setText(checkNull(read, "0") + "人阅读");
                }
            }
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        title = getIntent().getStringExtra("title");
        brief = getIntent().getStringExtra("brief");
        time = getIntent().getStringExtra("time");
        id = getIntent().getStringExtra("id");
        setTitleAndBack("消息详情");
        tvBt = (TextView) findViewById(R.id.tvBt);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPl = (TextView) findViewById(R.id.tvPl);
        tvJj = (TextView) findViewById(R.id.tvJj);
        tvBt.setText(checkNull(title, "无标题"));
        tvJj.setText("    " + checkNull(brief, "无简介"));
        tvTime.setText(checkNull(time, "1970-01-01"));
        // The brief is filled in but hidden, so it takes no space in the layout.
        tvJj.setVisibility(View.GONE);
        init();
    }

    /**
     * Both null and empty text fall back to the default. For example, a null rcount shows "0人阅读".
     */
    private String checkNull(String text, String defaultText) {
        return !TextUtils.isEmpty(text) ? text : defaultText;
    }

    /**
     * web is found before the request is sent because onSuccess writes into it.
     */
    private void init() {
        web = (WebView) findViewById(R.id.web);
        getNote();
    }

    private void getNote() {
        sendConnection(HttpRequest.HttpMethod.GET, URLConnection.NoticeDetail
                , new String[]{"id"}, new String[]{id}, 100);
    }
}
