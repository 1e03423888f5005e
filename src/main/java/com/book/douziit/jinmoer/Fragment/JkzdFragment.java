/*
 * Shows a paged list of items fetched by POST from URLConnection.newsList with typeid "1", with
 * pull-to-refresh and load-more on an XRecyclerView. createView builds the list and requests page
 * 1 with request code 100. onRefresh resets pn and sends code 100 again, while onLoadMore bumps pn
 * and sends code 101 until pn passes the page count. onSuccess replaces the list for code 100 and
 * appends to it for code 101. hasRefresh tells both callbacks whether to end the refresh spinner
 * or hide the first-load image.
 */
package com.book.douziit.jinmoer.Fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class JkzdFragment extends NetWorkFragment implements XRecyclerView.LoadingListener {

    private XRecyclerView lv;
    private boolean hasRefresh;
    private View view;
    /**
     * One-based page number sent as "pn"; onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int pn = 1;
    private int ps = 10;
    private TextView tvTips;
    private HealthZsAdapter adapter;
    private List<HealthZsBean> list;
    private ImageView ivLoad;
    /**
     * Page count read from "pagecount" of the last code-100 reply; it stays 0 until then, so a
     * load-more before that reply requests nothing.
     */
    private int pages;


    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        ConsTants.fail(getActivity(), result);
        Gson gson = new Gson();
        // Code 100 is the first load or a refresh, so the whole list is replaced rather than
        // appended to.
        if (where == 100) {
            list = new ArrayList<>();
            // After a pull-to-refresh only the spinner needs closing; on the first load the
            // loading image is hidden instead.
            if (hasRefresh) {
                hasRefresh = false;
                lv.refreshComplete();
            } else {
                if (ivLoad != null) ivLoad.setVisibility(View.GONE);
            }
            if (result.has("results")) {
                pages = result.optInt("pagecount");
                list = gson.fromJson(result.optString("results"), new TypeToken<List<HealthZsBean>>() {
                }.getType());
                // fromJson can yield null, so an empty list is kept to make the size check below
                // and the later addAll for code 101 work.
                if (list == null) list = new ArrayList<>();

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
            lv.loadMoreComplete();
            if (result.has("results")) {
                List<HealthZsBean> moreList = gson.fromJson(result.optString("results"), new TypeToken<List<HealthZsBean>>() {
                }.getType());
                // An empty or unparsable page leaves the list and adapter as they were.
                if (moreList != null && moreList.size() > 0) {
                    list.addAll(moreList);
                    adapter.setData(list);
                }
            }

        }

    }

    @Override
    protected void onFailure(String error, int where) {
        // Each failure closes whichever indicator its request opened, so the list does not stay
        // stuck in a loading state.
        if (where == 100) {
            if (hasRefresh) {
                hasRefresh = false;
                lv.refreshComplete();
            }
        } else if (where == 101) {
            lv.loadMoreComplete();
        }
        if (ivLoad != null) ivLoad.setVisibility(View.GONE);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_only_recycle, null);
        tvTips = (TextView) view.findViewById(R.id.tvTips);
        lv = (XRecyclerView) view.findViewById(R.id.rv);
        ConsTants.initXrecycleView(getActivity(), true, true, lv);
        lv.setLoadingListener(this);
        adapter = new HealthZsAdapter(getActivity());
        lv.setAdapter(adapter);
        ivLoad = initLoadView(view);
        getData(100);


        return view;
    }

    private void getData(int code) {
        // pn and ps go as strings; ZxspFragment calls the same endpoint with typeid "3".
        setBodyParams(new String[]{"pn", "ps", "typeid"}, new String[]{pn + "", ps + "", "1"});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.newsList, new String[]{}, new String[]{}, code);
    }

    @Override
    public void onRefresh() {
        hasRefresh = true;
        pn = 1;
        getData(100);
    }

    @Override
    public void onLoadMore() {
        pn++;
        // With pages = 3, the call that raises pn from 3 to 4 sends nothing and just closes the
        // footer after 900 ms; pn keeps rising on later calls until onRefresh sets it back to 1.
        if (pn > pages) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv.loadMoreComplete();
                }
            }, 900);
        } else {
            getData(101);
        }


    }
}
