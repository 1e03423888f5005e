/*
 * Shows the page from the "url" extra in a WebView with JavaScript on and the page fitted to the
 * screen width, titled by the "title" extra or "详情" when that is empty. Links keep loading in the
 * same view, the back key walks the page history before leaving, and the view is destroyed with
 * the activity.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示传入的网页：url，可选 title
 */
public class WebActivity extends NetWorkActivity {
    private WebView web;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_html);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        setTitleAndBack(TextUtils.isEmpty(title) ? "详情" : title);
        web = (WebView) findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Loading the link here and returning true keeps every clicked link inside this
                // WebView instead of handing it to another app.
                return true;
            }
        });
        // With no url, nothing is loaded and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            web.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes one page back while there is history; only on the first page does it close the
        // activity.
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (web != null) {
            web.destroy();
        }
        super.onDestroy();
    }
}
