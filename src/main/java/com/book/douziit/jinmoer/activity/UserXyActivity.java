/*
 * Shows an HTML text fetched from the server in a WebView, with a cached copy of the response as
 * fallback. getData sends a GET with id=1 under code 100. On success the whole response is saved
 * under the key GetInfo + "id=1", and the first result's intro is rendered. onFailure reads that
 * cached response and renders it the same way. Before loading, getNewContent rewrites image tags
 * so they fit the width.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.AppInfoBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UserXyActivity extends NetWorkActivity {

    private WebView webView;
    private List<AppInfoBean> list;

    @Override
    protected void onSuccess(JSONObject result, int what, boolean isCache) throws JSONException {
        boolean fail = ConsTants.fail(this, result);
        if (!fail) {
            switch (what) {
                case 100:
                    Gson gson = new Gson();
                    if (result.has("results")) {
                        try {
                            // This key must match the one read in onFailure. A failed save is only
                            // logged and does not stop the page from showing.
                            CacheUtils.saveCache(this, URLConnection.GetInfo + "id=1", result.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        list = gson.fromJson(
                                result.optJSONArray("results").toString(),
                                new TypeToken<List<AppInfoBean>>() {
                                }.getType());
                        if (list != null && list.size() > 0) {
                            // "" + intro turns a null intro into the text "null", which is then
                            // rendered as HTML.
                            webView.loadDataWithBaseURL(null, getNewContent("" + list.get(0).intro), "text/html", "utf-8", null);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onFailure(String result, int what) {
        // Any exception while reading or parsing the cache is caught and printed, and the WebView
        // keeps whatever it already showed.
        try {
            String cache = CacheUtils.readCache(this, URLConnection.GetInfo + "id=1");
            JSONObject jsonObject = new JSONObject(cache);
            Gson gson = new Gson();
            if (jsonObject.has("results")) {
                list = gson.fromJson(
                        jsonObject.optJSONArray("results").toString(),
                        new TypeToken<List<AppInfoBean>>() {
                        }.getType());
                if (list != null && list.size() > 0) {
                    webView.loadDataWithBaseURL(null, getNewContent("" + list.get(0).intro), "text/html", "utf-8", null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_html);
        getData();
    }

    private void getData() {
        setTitleAndBack("用户协议");
        webView = (WebView) findViewById(R.id.web);
        sendConnection(HttpRequest.HttpMethod.GET, URLConnection.GetInfo, new String[]{"id"}, new String[]{"1"}, 100, ConsTants.token);
    }

    /**
     * Jsoup parses the text into a full document, so the returned string is wrapped in html, head
     * and body tags. For example, <img src="a.png"> comes back as <img src="a.png" width="100%"
     * height="auto"> inside a body. On any exception the input is returned unchanged.
     */
    public String getNewContent(String htmltext) {
        try {
            Document doc = Jsoup.parse(htmltext);
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto");
            }
            htmltext = doc.toString();
        } catch (Exception e) {
        }

        return htmltext;
    }
}
