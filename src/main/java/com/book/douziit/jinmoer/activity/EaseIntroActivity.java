/*
 * Loads an HTML introduction from URLConnection.GetInfo with id 2 and shows it in a WebView. A
 * successful response is cached under the request URL plus "id=2" and parsed into AppInfoBean
 * items. The first item's intro is then rewritten by getNewContent so images fit the screen before
 * loading. When the request fails, onFailure reads the same cache key and renders the stored copy
 * the same way, so the page can still show content without the network.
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

public class EaseIntroActivity extends NetWorkActivity {
    private WebView webView;
    private List<AppInfoBean> list;

    @Override
    protected void onSuccess(JSONObject response, int loadType, boolean isUseCacheData) throws JSONException {
        // When ConsTants.fail returns true, handling stops. Load type 100 is the only request this
        // activity sends.
        if (ConsTants.fail(this, response)) return;
        if (loadType == 100) {
            Gson gson = new Gson();
            if (response.has("results")) {
                try {
                    // This key must match the one read in onFailure, otherwise the fallback finds
                    // nothing. A failed cache write is only logged and does not stop the display.
                    CacheUtils.saveCache(this, URLConnection.GetInfo + "id=" + "2", response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list = gson.fromJson(response.optJSONArray("results").toString(), new TypeToken<List<AppInfoBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    webView.loadDataWithBaseURL(null, getNewContent("" + list.get(0).intro), "text/html", "utf-8", null);
                }

            }
        }
    }

    @Override
    protected void onFailure(String result, int loadType) {
        try {
            String firstCache = CacheUtils.readCache(this, URLConnection.GetInfo + "id=" + "2");
            // If the cached text is not valid JSON, the exception below is caught and the WebView
            // is left as it was.
            JSONObject cacheObject = new JSONObject(firstCache);
            //说明有缓存
            Gson gson = new Gson();
            if (cacheObject.has("results")) {
                list = gson.fromJson(cacheObject.optJSONArray("results").toString(),
                        new TypeToken<List<AppInfoBean>>() {
                        }.getType());
                if (list != null && list.size() > 0) {
                    webView.loadDataWithBaseURL(null, getNewContent("" + list.get(0).intro), "text/html", "utf-8", null);
                }
            }
        } catch (Exception e) {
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
        setTitleAndBack("简要说明");
        webView = (WebView) findViewById(R.id.web);
        sendConnection(HttpRequest.HttpMethod.GET, URLConnection.GetInfo, new String[]{"id"}, new String[]{"2"}, 100, ConsTants.token);
    }

    //给图片自适应屏幕像素
    public String getNewContent(String htmltext) {
        try {
            Document doc = Jsoup.parse(htmltext);
            Elements elements = doc.getElementsByTag("img");
            // Every img tag gets width 100% and height auto, so wide images scale to the WebView
            // width. If parsing throws, the original HTML is returned unchanged.
            for (Element element : elements) {
                element.attr("width", "100%").attr("height", "auto");
            }

            return doc.toString();
        } catch (Exception e) {
            return htmltext;
        }
    }
}
