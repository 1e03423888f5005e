/*
 * Shows one forum post with its discussion list, and lets the user like or dislike the post and
 * add a comment. Every server call goes through getData or sendConnection with a "where" code, and
 * onSuccess and onFailure branch on that code. Code 100 loads the post and the first page and
 * replaces the list, 101 appends the next page, 2 sends a like or dislike, and 1000 saves a
 * comment. The field pn is shared by refresh and load-more, and its value depends on them running
 * in order: it is reset on 100, raised before 101 and lowered again when 101 fails.
 */
package com.book.douziit.jinmoer.activity.shequ;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.ForumDisscussAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.DissBean;
import com.book.douziit.jinmoer.bean.InfoBean;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumDetailActivity extends NetWorkActivity implements View.OnClickListener, XRecyclerView.LoadingListener {

    /**
     * Read once from the intent's "id" extra and sent as the post id in every request this screen
     * makes.
     */
    private String id;

    private TextView tvTitName, tvName, tvFromAndTime, tvGz, tvContent, tvContent1, tvLike, tvUnLike, tvSend;


    private CircleImageView ivHead;
    private ImageView ivImg, ivLike, ivUnLike, ivPic;

    private EditText etContent;

    private XRecyclerView rv;

    private List<DissBean> list = new ArrayList<>();
    /**
     * Holds only the most recently fetched page; its entries are appended to list.
     */
    private List<DissBean> moreList;

    private ForumDisscussAdapter adapter;

    /**
     * 1-based page number: set to 1 by getData(100), raised in onLoadMore before the request, and
     * lowered in onFailure when that page fails.
     */
    private int pn = 1;

    /**
     * Set only by onRefresh, so only a pull-to-refresh response calls refreshComplete; the first
     * load from init leaves it false.
     */
    private boolean hsRefresh;


    /**
     * These flags start false for each new activity instance and are never set from the server
     * response, so they only block a second tap on this screen.
     */
    private boolean hasLike;
    private boolean hasUnLike;

    private LinearLayout llLike, llUnLike;

    /**
     * Counts from the last detail response, raised locally on each first tap so the label changes
     * at once.
     */
    private int bad, good;

    /**
     * Keeps the last sent comment text so the where 1000 success branch can build the local entry
     * from it.
     */
    private String content;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        if (!ConsTants.fail(ForumDetailActivity.this, result)) {
            if (where == 100) {
                if (hsRefresh) {
                    hsRefresh = false;
                    rv.refreshComplete();
                }
                // A fresh list replaces the old one, so a refresh drops any pages appended by
                // earlier load-more calls.
                list = new ArrayList<>();

                tvName.setText(result.optString("author"));
                tvTitName.setText(result.optString("title"));
                tvFromAndTime.setText(result.optString("cname") + "  " + result.optString("times"));

                if (TextUtils.isEmpty(result.optString("describe"))) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    tvContent.setText(result.optString("describe"));
                }

                good = result.optInt("good");
                bad = result.optInt("bad");
                tvLike.setText("" + result.optInt("good"));
                tvUnLike.setText("" + result.optInt("bad"));

                // Gson returns null for an empty or JSON-null "results" value, and the null check
                // turns that into an empty list so later list calls have something to work on.
                if (result.has("results")) {
                    list = new Gson().fromJson(result.optString("results"), new TypeToken<List<DissBean>>() {
                    }.getType());
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                }

                if (list.size() == 0) {
                }

                adapter.setData(list);
            } else if (where == 101) {
                // The footer is stopped before parsing, so it also stops when the page is empty.
                rv.loadMoreComplete();
                moreList = new ArrayList<>();
                if (result.has("results")) {
                    moreList = new Gson().fromJson(result.optString("results"), new TypeToken<List<DissBean>>() {
                    }.getType());
                    if (moreList == null) {
                        moreList = new ArrayList<>();
                    }
                }

                // Appends to whatever is shown, e.g. a first page of 10 plus a second page of 4
                // gives 14 rows.
                list.addAll(moreList);
                adapter.setData(list);

            } else if (where == 1) {
            } else if (where == 2) {

            } else if (where == 1000) {
                Utils.toastShort(ForumDetailActivity.this, "评价成功~");
                // The new comment is built locally from the cached profile (nickname, header) plus
                // the sent text instead of refetching. If the cache has no "info" or it parses to
                // null, page 1 is reloaded instead, which also resets pn.
                DissBean bean = new DissBean();

                try {
                    String cache = CacheUtils.readCache(ForumDetailActivity.this, URLConnection.personInfo);
                    JSONObject personInfo = new JSONObject(cache);
                    if (personInfo.has("info")) {
                        Gson gson = new Gson();
                        InfoBean infoBean = gson.fromJson(personInfo.getJSONObject("info").toString(), InfoBean.class);
                        if (infoBean != null) {
                            bean.dauthor = infoBean.nickname;
                            bean.dintro = content;
                            bean.dphoto = infoBean.header;
                            // Uses the device's local time in month/day hour:minute form, not a
                            // time sent by the server.
                            bean.dtimes = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date());
                            list.add(bean);
                            adapter.setData(list);
                        } else {
                            getData(100);
                        }
                    } else {
                        getData(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getData(100);
                        }
                    });
                }
            }
        } else {
            onFailure(null, where);
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        // Only a refresh-triggered 100 needs refreshComplete. A failed 101 rolls pn back, so the
        // next load-more asks for the same page again: a failed page 3 leaves pn at 2, and the
        // next scroll asks for 3.
        if (where == 100 && hsRefresh) {
            hsRefresh = false;
            rv.refreshComplete();
        } else if (where == 101) {
            pn--;
            rv.loadMoreComplete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);
        init();
    }

    private void init() {
        id = getIntent().getStringExtra("id");

        setTitleAndBack("帖子详情");
        tvTitName = (TextView) findViewById(R.id.tvTitName);
        tvName = (TextView) findViewById(R.id.tvName);
        tvFromAndTime = (TextView) findViewById(R.id.tvFromAndTime);
        tvGz = (TextView) findViewById(R.id.tvGz);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvContent1 = (TextView) findViewById(R.id.tvContent1);
        tvLike = (TextView) findViewById(R.id.tvLike);
        tvUnLike = (TextView) findViewById(R.id.tvUnLike);
        tvSend = (TextView) findViewById(R.id.tvSend);

        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        ivImg = (ImageView) findViewById(R.id.ivImg);
        ViewGroup.LayoutParams layoutParams = ivImg.getLayoutParams();
        // Sets the image height to 191/338 of screen width using integer division, e.g. 1080 * 191
        // / 338 = 610.
        layoutParams.height = ConsTants.screenW * 191 / 338;
        ivLike = (ImageView) findViewById(R.id.ivLike);
        ivUnLike = (ImageView) findViewById(R.id.ivUnLike);
        ivPic = (ImageView) findViewById(R.id.ivPic);

        llLike = (LinearLayout) findViewById(R.id.llLike);
        llUnLike = (LinearLayout) findViewById(R.id.llUnLike);

        etContent = (EditText) findViewById(R.id.etContent);

        rv = (XRecyclerView) findViewById(R.id.rv);

        rv.setNestedScrollingEnabled(false);

        ConsTants.initXrecycleView(ForumDetailActivity.this, true, true, rv);

        rv.setLoadingListener(this);
        adapter = new ForumDisscussAdapter(this);
        rv.setAdapter(adapter);

        tvGz.setOnClickListener(this);
        llLike.setOnClickListener(this);
        llUnLike.setOnClickListener(this);
        ivPic.setOnClickListener(this);
        tvSend.setOnClickListener(this);

        // First load uses code 100 with hsRefresh false, so no refreshComplete is called for it.
        getData(100);
    }

    private void getData(int where) {
        if (where == 100) {
            pn = 1;
        }
        // Page size is fixed at 10, and pn is read as it stands, so callers must adjust it before
        // calling.
        setBodyParams(new String[]{"id", "pn", "ps"}, new String[]{id, "" + pn, "10"});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityArticleIntro, new String[0], new String[0], where);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llLike:
                // The count and icon change before the server answers. Code 2 responses are
                // ignored and onFailure does nothing for code 2, so a failed request keeps the
                // raised count. estate "1" means like and "0" means dislike, and the two flags are
                // separate, so both can be chosen.
                if (hasLike) {
                    Utils.toastShort(ForumDetailActivity.this, "您已经评价过了哦~");
                } else {
                    ++good;
                    tvLike.setText("" + good);
                    setHasToken(new String[]{"id", "estate"}, new String[]{id, "1"});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityEvaluate, new String[0], new String[0], 2);
                    ivLike.setImageResource(R.mipmap.like_blue);
                    hasLike = true;
                }

                break;
            case R.id.llUnLike:
                if (hasUnLike) {
                    Utils.toastShort(ForumDetailActivity.this, "您已经评价过了哦~");
                } else {
                    ++bad;
                    tvUnLike.setText("" + bad);
                    setHasToken(new String[]{"id", "estate"}, new String[]{id, "0"});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityEvaluate, new String[0], new String[0], 2);
                    ivUnLike.setImageResource(R.mipmap.dislike_blue);
                    hasUnLike = true;
                }
                break;

            case R.id.tvSend:
                content = etContent.getText().toString();
                // The text is checked and sent untrimmed, so only a truly empty field is rejected.
                if (TextUtils.isEmpty(content)) {
                    Utils.toastShort(mContext, "发送内容不能为空");
                } else {
                    setHasToken(new String[]{"id", "intro"}, new String[]{id, "" + content});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityDiscussSave, new String[0], new String[0], 1000);
                    // The field is cleared and the keyboard hidden as soon as the request is
                    // queued, before any reply.
                    etContent.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Marks the next code 100 response as a refresh so its handler stops the refresh header.
        hsRefresh = true;
        getData(100);
    }

    @Override
    public void onLoadMore() {
        // pn is raised first so getData sends the next page number; onFailure undoes this if the
        // page fails.
        pn++;
        getData(101);
    }
}
