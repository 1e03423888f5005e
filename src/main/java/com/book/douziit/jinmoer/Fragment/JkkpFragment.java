/*
 * Shows a paged health knowledge list with pull-to-refresh and load-more. getData posts the
 * current page number pn and the page size ps; tag 100 replaces the list and tag 101 appends to
 * it. onSuccess and onFailure both close the matching refresh or load-more indicator, and the page
 * count from the tag-100 response bounds how far onLoadMore advances.
 */
package com.book.douziit.jinmoer.Fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.HealthZsAdapter;
import com.book.douziit.jinmoer.base.NetWorkFragment;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.HealthZsBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JkkpFragment extends NetWorkFragment implements XRecyclerView.LoadingListener {

    private View view;
    private TextView tvTitle, tvTips;
    private ImageView ivLoad;
    private LinearLayout llBack;

    private XRecyclerView lv;
    private HealthZsAdapter adapter;

    private List<HealthZsBean> list;

    /**
     * Page count from the last tag-100 response; it is 0 until one arrives, so load-more stops at
     * once before that.
     */
    private int pages;

    /**
     * 1-based page number sent with every request; ps is the page size.
     */
    private int pn = 1;
    private int ps = 10;
    /**
     * Marks that the pending tag-100 request came from a pull refresh, so the refresh indicator is
     * closed instead of the first-load image being hidden.
     */
    private boolean hasRefresh;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        ConsTants.fail(getActivity(), result);
        Gson gson = new Gson();
        if (where == 100) {
            if (hasRefresh) {
                hasRefresh = false;
                lv.refreshComplete();
            } else {
                if (ivLoad != null)
                    ivLoad.setVisibility(View.GONE);
            }
            // A response without results, or one that parses to null, becomes an empty list, which
            // shows tvTips.
            if (result.has("results")) {
                pages = result.optInt("pagecount");
                list = gson.fromJson(result.optJSONArray("results").toString(), new TypeToken<List<HealthZsBean>>() {
                }.getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
            } else {
                list = new ArrayList<>();
            }

            if (list.size() == 0) {
                tvTips.setVisibility(View.VISIBLE);
            } else {
                tvTips.setVisibility(View.GONE);
            }
            adapter.setData(list);
        } else if (where == 101) {
            // The load-more indicator is closed before parsing; a missing or empty page leaves the
            // list untouched.
            lv.loadMoreComplete();
            if (result.has("results")) {
                List<HealthZsBean> listMore = gson.fromJson(result.optJSONArray("results").toString(), new TypeToken<List<HealthZsBean>>() {
                }.getType());
                if (listMore != null && listMore.size() > 0) {
                    // Appends to the list from the earlier pages, then hands it to the adapter
                    // again.
                    list.addAll(listMore);
                    adapter.setData(list);
                }
            }
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        if (ivLoad != null)
            ivLoad.setVisibility(View.GONE);
        // A failed refresh only closes the indicator; a failed load-more steps pn back so the next
        // load-more asks for the same page again.
        if (where == 100 && hasRefresh) {
            hasRefresh = false;
            lv.refreshComplete();
        } else if (where == 101) {
            pn--;
            lv.loadMoreComplete();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.activity_jkzs, null);
        init();
        return view;
    }

    private void init() {
        tvTips = (TextView) view.findViewById(R.id.tvTips);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("健康知识");
        llBack = (LinearLayout) view.findViewById(R.id.llBack);
        llBack.setVisibility(View.GONE);

        lv = (XRecyclerView) view.findViewById(R.id.lv);
        ConsTants.initXrecycleView(getActivity(), true, true, lv);
        lv.setLoadingListener(this);
        adapter = new HealthZsAdapter(getActivity());
        lv.setAdapter(adapter);
        ivLoad = initLoadView(view);
        // The first load uses pn = 1 and tag 100, with the loading image shown until a response or
        // failure arrives.
        getData(100);
    }

    @Override
    public void onRefresh() {
        hasRefresh = true;
        // Refresh restarts at page 1, and its response replaces the whole list.
        pn = 1;
        getData(100);
    }

    @Override
    public void onLoadMore() {
        pn++;
        // With pages = 3 and pn already 3, pn becomes 4 and no request is sent; the indicator is
        // closed after 900 ms instead, and pn is not stepped back here.
        if (pn > pages) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv.loadMoreComplete();
                }
            }, 900);
            return;
        }
        getData(101);
    }

    private void getData(int where) {
        setBodyParams(new String[]{
                "pn", "ps"
        }, new String[]{
                "" + pn, "" + ps
        });
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.newsList, new String[]{

        }, new String[]{

        }, where);
    }
}
