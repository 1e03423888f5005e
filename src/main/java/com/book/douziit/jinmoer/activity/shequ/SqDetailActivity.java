/*
 * Shows one community column: a header with intro, leader, member count, membership toggle and
 * first essence item, above a paged article list in an XRecyclerView. onCreate builds the views
 * from intent extras, then getDetail sends several POST requests. Each request carries an integer
 * code that comes back as `where` in onSuccess or onFailure, which route each response to the
 * matching header view or list step. Pull-to-refresh and load-more both go through getArticleList
 * with codes 100 and 101, sharing the page counter pn, pagecount and the accumulated list. The
 * join button's action depends on isJoin, which responses 2, 3 and 4 keep in step with its label.
 */
package com.book.douziit.jinmoer.activity.shequ;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.ForumAdapter;
import com.book.douziit.jinmoer.base.CjsActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.ForumBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SqDetailActivity extends CjsActivity implements XRecyclerView.LoadingListener, View.OnClickListener {
    private XRecyclerView rv;
    private View headView;
    private String title, id, img;
    //head
    private CircleImageView ivHead;
    private TextView tvJj, tvNum, tvTie, tvJoin, tvName, tvContent;
    private LinearLayout ll_jh;
    private int num;

    private ImageView ivRight;
    private Intent intent;

    String[] name = {"张三", "李四", "王五", "赵六"};
    String[] time = {"3月18日 16:11", "3月19日 17:11", "3月19日 16:31", "3月18日 16:11"};
    /**
     * Set only by onRefresh, so refreshComplete is called only for a pending pull-to-refresh, not
     * for the first load or an onStart reload.
     */
    private boolean hasRefresh;
    /**
     * list holds every article shown so far, moreList the last appended page, and jhList the
     * essence items, of which only the first reaches the header.
     */
    private List<ForumBean> list, moreList, jhList;

    private ForumAdapter adapter;

    /**
     * pn is the 1-based page requested next and ps the page size sent with it. pagecount is the
     * total the server last reported, 0 until the first list response. isJoin is 0 when not a
     * member and nonzero otherwise.
     */
    private int pn = 1, ps = 10, pagecount, isJoin;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // A failed response is passed to onFailure with a null body, so the page rollback and
        // indicator reset apply to server-reported failures too.
        if (ConsTants.fail(SqDetailActivity.this, result)) {
            onFailure(null, where);
            return;
        }
        if (where == 1) {
            if (result != null) {
                tvJj.setText("简介：" + result.optString("intro"));
                tvName.setText("圈主：" + result.optString("leader"));
            }
        } else if (where == 2) {
            // Without a "member" key, isJoin and the label keep their previous values.
            if (result.has("member")) {
                isJoin = result.optInt("member");
                if (isJoin == 0) {
                    tvJoin.setText("加入");
                } else {
                    tvJoin.setText("已加入");
                }
            }
        } else if (where == 3) {
            // Code 3 answers join() and code 4 answers out(); neither reads the body, they only
            // flip isJoin and the label so the next tap does the opposite.
            isJoin = 1;
            tvJoin.setText("已加入");
        } else if (where == 4) {
            isJoin = 0;
            tvJoin.setText("加入");
        } else if (where == 5) {
            jhList = new ArrayList<>();
            if (result.has("results")) {
                // Gson yields null for an empty body, hence the fallback to an empty list so the
                // size check below never sees null.
                jhList = new Gson().fromJson(result.optString("results"), new TypeToken<List<ForumBean>>() {
                }.getType());
                if (jhList == null) {
                    jhList = new ArrayList<>();
                }
            }
            // Only the first essence item is shown; with none, the whole section is hidden.
            if (jhList.size() > 0) {
                ll_jh.setVisibility(View.VISIBLE);
                tvContent.setText("" + jhList.get(0).title);
            } else {
                ll_jh.setVisibility(View.GONE);
            }
        }
        //文章列表
        else if (where == 100) {
            if (hasRefresh) {
                hasRefresh = false;
                rv.refreshComplete();
            }
            // A first-page response replaces the whole list, dropping pages appended earlier.
            list = new ArrayList<>();
            // pagecount is read only here, so onLoadMore compares pn against the total from the
            // latest first-page load.
            pagecount = result.optInt("pagecount");
            if (result.has("results")) {
                list = new Gson().fromJson(result.optString("results"), new TypeToken<List<ForumBean>>() {
                }.getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
            }
            adapter.setData(list);
        }
        //更多文章
        else if (where == 101) {
            rv.loadMoreComplete();
            moreList = new ArrayList<>();
            if (result.has("results")) {
                moreList = new Gson().fromJson(result.optString("results"), new TypeToken<List<ForumBean>>() {
                }.getType());
                if (moreList == null) {
                    moreList = new ArrayList<>();
                }
            }
            // Appends to the list from the last first-page load and hands it back to the adapter,
            // e.g. 10 rows from page 1 plus 10 from page 2 gives 20.
            list.addAll(moreList);
            adapter.setData(list);
        }

    }

    @Override
    protected void onFailure(String result, int where) {
        if (where == 100 && hasRefresh) {
            hasRefresh = false;
            rv.refreshComplete();
        } else if (where == 101) {
            // Rolls pn back so the next load-more asks for the same page: if pn 3 fails, pn
            // becomes 2 and the next onLoadMore requests 3 again.
            pn--;
            rv.loadMoreComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sq_detail);
        // init must run first because getDetail reads id and the responses write into header views
        // that init looks up.
        init();
        getDetail();
    }


    private void init() {
        // The header is inflated without a parent, passed to setTitleAndBack, then added as the
        // list header.
        headView = getLayoutInflater().inflate(R.layout.sq_head, null);

        // Concatenating with "" turns a missing extra into the text "null" rather than a null
        // reference, so id is never null when sent.
        title = "" + getIntent().getStringExtra("name");
        id = "" + getIntent().getStringExtra("id");
        img = "" + getIntent().getStringExtra("img");
        num = getIntent().getIntExtra("num", 0);

        setTitleAndBack("" + title, headView);

        ivRight = (ImageView) headView.findViewById(R.id.ivMore);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.editor);
        ivRight.setOnClickListener(this);

        //head
        ivHead = (CircleImageView) headView.findViewById(R.id.ivHead);
        Glide.with(this).load(img).asBitmap().centerCrop().placeholder(R.mipmap.head_picture).into(ivHead);
        tvName = (TextView) headView.findViewById(R.id.tvName);

        ll_jh = (LinearLayout) headView.findViewById(R.id.ll_jh);
        ll_jh.setOnClickListener(this);
        tvContent = (TextView) headView.findViewById(R.id.tvContent);

        tvJoin = (TextView) headView.findViewById(R.id.tvJoin);
        tvJoin.setOnClickListener(this);

        tvJj = (TextView) headView.findViewById(R.id.tvJj);
        tvNum = (TextView) headView.findViewById(R.id.tvNum);
        tvNum.setText("成员：" + num);
        tvTie = (TextView) headView.findViewById(R.id.tvTie);


        rv = (XRecyclerView) findViewById(R.id.rv);

        ConsTants.initXrecycleView(this, true, true, rv);

        adapter = new ForumAdapter(this);
        rv.setAdapter(adapter);
        rv.addHeaderView(headView);
        rv.setLoadingListener(this);
    }

    private void getDetail() {
        // Each request is preceded by its own parameter call. Codes 1 and 5 are sent for every
        // user, code 2 only when logged in.
        setBodyParams(new String[]{"id"}, new String[]{id});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityColumnInfo, new String[]{}, new String[]{}, 1);
        setBodyParams(new String[]{"id"}, new String[]{id});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityArticleEssence, new String[]{}, new String[]{}, 5);
        // When not logged in, isJoin stays 0, so a tap on tvJoin calls join().
        if (ConsTants.isLogin) {
            setHasToken(new String[]{"id"}, new String[]{id});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityUser, new String[]{}, new String[]{}, 2);
        }
        getArticleList(100);
    }


    //文章列表
    private void getArticleList(int where) {
        // The caller sets pn first and picks code 100 to replace the list or 101 to append to it.
        setBodyParams(new String[]{"id", "pn", "ps"}, new String[]{id, pn + "", ps + ""});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityArticle, new String[]{}, new String[]{}, where);
    }

    //加入
    private void join() {
        setHasToken(new String[]{"id"}, new String[]{id});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityUserJoin, new String[]{}, new String[]{}, 3);
    }

    //退出
    private void out() {
        setHasToken(new String[]{"id"}, new String[]{id});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityUserOut, new String[]{}, new String[]{}, 4);
    }

    @Override
    public void onRefresh() {
        // Restarts at the first page; hasRefresh marks this load so its response or failure ends
        // the refresh animation.
        pn = 1;
        hasRefresh = true;
        getArticleList(100);
    }

    @Override
    public void onLoadMore() {
        // Increments before checking. With pagecount 3 and pn 3, pn becomes 4 > 3, so no request
        // is sent and the spinner stops after 1000 ms. pn stays past the end until a refresh or an
        // onStart reload sets it back to 1.
        pn++;
        if (pn > pagecount) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rv.loadMoreComplete();
                }
            }, 1000);
        } else {
            getArticleList(101);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The shared static flag is cleared here so the first page reloads once on return;
        // hasRefresh is not set, so no refresh indicator is touched.
        if (ConsTants.RefreshTz == true) {
            ConsTants.RefreshTz = false;
            pn = 1;
            getArticleList(100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMore:
                intent = new Intent(this, SendTzActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.tvJoin:
                // isJoin picks the action: 0 sends the join request, any other value the leave
                // request.
                if (isJoin == 0) {
                    join();
                } else {
                    out();
                }
                break;
            case R.id.ll_jh:
                if (jhList != null && jhList.size() > 0) {
                    int id = jhList.get(0).id;
                }
                break;
        }
    }
}
