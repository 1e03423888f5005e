/*
 * Builds the community tab. A header holds an ad banner and four column tiles, and an
 * XRecyclerView of featured posts sits below it. createView inflates the layout and then starts
 * three requests: adverts (where 2), featured posts (where 100) and columns (where 1). Each
 * response comes back through onSuccess or onFailure and is routed by that where code. A full
 * column response is cached, and the cache fills the tiles again when the column request fails.
 * Tapping a tile opens SqDetailActivity with that column's data, or with built-in defaults when
 * the column list is too short.
 */
package com.book.douziit.jinmoer.activity.shequ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.LoopPagerAdapter;
import com.book.douziit.jinmoer.adapter.second.ForumAdapter;
import com.book.douziit.jinmoer.base.NetWorkFragment;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.ForumBean;
import com.book.douziit.jinmoer.bean.HomeImgBean;
import com.book.douziit.jinmoer.bean.SqQuanBean;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.view.RollPagerView;
import com.book.douziit.jinmoer.view.hintview.ColorPointHintView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends NetWorkFragment implements View.OnClickListener, XRecyclerView.LoadingListener{
    private View view;
    private RollPagerView mBanner;
    /**
     * Banner entries from the last advert response. They are handed to pageAdaper.
     */
    public List<HomeImgBean> imageData;
    private Intent intent;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private View headView;
    private TextView tvTips;
    private XRecyclerView rv;
    private ForumAdapter adapter;
    /**
     * Featured posts from the last where-100 response. Each response replaces the list.
     */
    private  List<ForumBean> list;
    /**
     * Column entries used for tile text and images and for the click extras. Index i matches tile
     * i.
     */
    private List<SqQuanBean> quanList;
    private MyPageAdapter pageAdaper;
    private List<TextView> tvList;
    private List<ImageView> ivList;
    String[] name = new String[]{"张三", "李四", "王五", "赵六"};
    String[] time = new String[]{"3月18日 16:11", "3月19日 17:11", "3月19日 16:31", "3月18日 16:11"};
    /**
     * Placeholder drawables for the four tile images, in the same order as the tiles.
     */
    private int[] placeholders=new int[]{R.drawable.tb2, R.drawable.tb, R.drawable.tb3, R.drawable.tb4};

    @Override
    protected void onSuccess(JSONObject result, int where,boolean fromCache) {
        Gson gson = new Gson();
        // 广告
        if(where == 2){
            if(result.has("advertises")) {
                try {
                    imageData = gson.fromJson(result.getJSONArray("advertises").toString()
                            , new TypeToken<List<HomeImgBean>>() {
                            }.getType());
                    if (imageData != null && imageData.size() > 0) {
                        if (imageData.size() == 1) {
                            // With one advert the delay is 7,200,000 ms, two hours, so the banner
                            // in effect stays still. With more it rotates every 3 seconds.
                            mBanner.setPlayDelay(7200000);
                        } else {
                            mBanner.setPlayDelay(3000);
                        }
                        // An empty or missing advert array leaves the banner as it was.
                        pageAdaper.setData(imageData);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }  // 获取社区的四个栏目
        else if(where == 1) {
            // Reset first, so a response without results leaves the list empty and every tile
            // click uses its defaults.
            quanList = new ArrayList<>();
            if (result.has("results")) {
                quanList = gson.fromJson(result.optString("results"), new TypeToken<List<SqQuanBean>>() {
                }.getType());
                // Tiles are filled and the cache is written only when at least four columns came
                // back. With two columns, say, the tiles keep their old content. onClick still
                // uses real data for the first two tiles and defaults for tiles three and four.
                if (quanList != null && quanList.size() > 0 && quanList.size() >= 4) {
                    for (int i = 0; i < 4; i++) {
                        tvList.get(i).setText("" + quanList.get(i).title);
                        Glide.with(getActivity()).load("" + quanList.get(i).photo).asBitmap().centerCrop().placeholder(placeholders[i]).into(ivList.get(i));
                    }
                    try {
                        // Cached under the request URL constant, the same key that onFailure
                        // reads.
                        CacheUtils.saveCache(getActivity(), URLConnection.CommunityColumn, result.optString("results"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }// 获取精品帖子列表
       else if(where == 100){
            // Ends the pull-to-refresh spinner only if onRefresh set the flag. This avoids
            // signalling completion when no refresh is running.
            if (hasRefresh) {
                hasRefresh = false;
                rv.refreshComplete();
            }
            // The whole list is replaced on each response. A missing or null results value shows
            // an empty list.
            list = new ArrayList<>();
            if (result.has("results")) {
                list = new Gson().fromJson(result.optString("results"), new TypeToken<List<ForumBean>>() {
                }.getType());
                if (list == null) {
                    list = new ArrayList<>();
                }
            }
            adapter.setData(list);
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        // When the column request fails, the last full column response is replayed from the cache.
        // It is applied only if it still has four or more entries.
        if(where == 1){
            try {
                String cache = CacheUtils.readCache(getActivity(), URLConnection.CommunityColumn);
                if (!TextUtils.isEmpty(cache)) {
                    Gson gson=new Gson();
                    quanList = gson.fromJson(cache,new TypeToken<List<SqQuanBean>>(){}.getType());

                    if (quanList != null  && quanList.size() >= 4) {
                        for (int i = 0; i < 4; i++) {
                            tvList.get(i).setText("" + quanList.get(i).title);
                            Glide.with(getActivity()).load("" + quanList.get(i).photo).asBitmap().centerCrop().placeholder(placeholders[i]).into(ivList.get(i));
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        } else if (where == 100 && hasRefresh) {
            hasRefresh = false;
            rv.refreshComplete();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // view must exist before init, because init looks up the recycler in it. init must run
        // before initViewPager, which uses mBanner.
        view = inflater.inflate(R.layout.fragment_find,null);
         init();
        initViewPager();
        getSqQuan();
        return view;
    }
    // 获取社区的四个栏目
    private void getSqQuan(){
        // The column request has no parameters. Its response arrives with where code 1.
        setBodyParams(new String[]{}, new String[]{});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityColumn, new String[]{}, new String[]{}, 1);
    }
    private void init(){
        quanList = new ArrayList<>();
        tvList = new ArrayList<>();
        ivList = new ArrayList<>();

        // Inflated on its own and added as the recycler's header, so it scrolls with the post
        // list.
        headView = getActivity().getLayoutInflater().inflate(R.layout.find_head,null);

        mBanner = (RollPagerView) headView.findViewById(R.id.guide_vp);
        tv1 = (TextView)headView.findViewById(R.id.tv1);
        tv2 = (TextView)headView.findViewById(R.id.tv2);
        tv3 = (TextView)headView.findViewById(R.id.tv3);
        tv4 = (TextView)headView.findViewById(R.id.tv4);
        iv1 = (ImageView)headView.findViewById(R.id.iv1);
        iv2 = (ImageView)headView.findViewById(R.id.iv2);
        iv3 = (ImageView)headView.findViewById(R.id.iv3);
        iv4 = (ImageView)headView.findViewById(R.id.iv4);
        // The add order sets the index mapping: tile i shows quanList entry i and placeholders[i].
        tvList.add(tv1);
        tvList.add(tv2);
        tvList.add(tv3);
        tvList.add(tv4);
        ivList.add(iv1);
        ivList.add(iv2);
        ivList.add(iv3);
        ivList.add(iv4);
        setImagWidth(iv1);
        setImagWidth(iv2);
        setImagWidth(iv3);
        setImagWidth(iv4);
        tvTips = (TextView)headView.findViewById(R.id.tvTips);
        rv = (XRecyclerView)view.findViewById(R.id.rv);

        // Sets up rv through the shared helper with the boolean pair false and true.
        ConsTants.initXrecycleView(getActivity(), false, true, rv);

        adapter = new ForumAdapter(getActivity());
        rv.setAdapter(adapter);
        rv.addHeaderView(headView);
        rv.setLoadingListener(this);

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
    }

    private void initViewPager(){
        // Full screen width, with height at 7/18 of it. For a 1080-pixel screen that is 1080 * 7 /
        // 18 = 420 pixels.
        ViewGroup.LayoutParams p=mBanner.getLayoutParams();
        p.width= ConsTants.screenW;
        p.height=ConsTants.screenW * 7/18;

        pageAdaper=new MyPageAdapter(mBanner);
        mBanner.setAdapter(pageAdaper);
        mBanner.setAnimationDurtion(500);
        mBanner.setHintView(new ColorPointHintView(getActivity(), Color.YELLOW, Color.WHITE));
        // 广告
        setBodyParams(new String[]{}, new String[]{});
        // Advert request with no parameters, routed back with where code 2.
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.advertiseList, new String[]{}, new String[]{}, 2);

        getArticleList();
    }

   /**
    * Looping banner adapter. getRealCount gives the true number of adverts, and getView builds one
    * full-size ImageView per position.
    */
   private class MyPageAdapter extends LoopPagerAdapter {
        private List<HomeImgBean> data = new ArrayList<>();

        public MyPageAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        /**
         * Keeps the caller's list itself rather than a copy, then asks the pager to redraw.
         */
        public void setData(List<HomeImgBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            Glide.with((Activity) mContext).load(""+data.get(position).img).asBitmap().fitCenter().into(view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
        @Override
        public int getRealCount() {
            return data.size();
        }


    }

    @Override
    public void onClick(View view) {
        // A new intent is built on every click. The text view and image of a tile lead to the same
        // column.
        intent=new Intent(getActivity(), SqDetailActivity.class);
        switch(view.getId()){
            case R.id.tv1:
                // When quanList has fewer than n entries, tile n falls back to a fixed name, id
                // "n", img "1" and num 0. Otherwise it passes that column's fields, with "" +
                // turning them into strings.
                intent.putExtra("name",quanList.size() < 1 ? "1型糖尿病" : ""+quanList.get(0).title);
                intent.putExtra("id",quanList.size() < 1 ? "1" : ""+quanList.get(0).id);
                intent.putExtra("img",quanList.size() < 1 ? "1" : ""+quanList.get(0).photo);
                intent.putExtra("num",quanList.size() < 1 ? 0 : quanList.get(0).counts);
                break;
            case R.id.tv2:
                intent.putExtra("name",quanList.size() < 2 ? "2型糖尿病" : ""+quanList.get(1).title);
                intent.putExtra("id",quanList.size() < 2 ? "2" : ""+quanList.get(1).id);
                intent.putExtra("img",quanList.size() < 2 ? "1" : ""+quanList.get(1).photo);
                intent.putExtra("num",quanList.size() >= 2 ? quanList.get(1).counts : 0);
                break;
            case R.id.tv3:
                intent.putExtra("name",quanList.size() < 3 ? "控糖美食" : ""+quanList.get(2).title);
                intent.putExtra("id",quanList.size() < 3 ? "3" : ""+quanList.get(2).id);
                intent.putExtra("img",quanList.size() < 3 ? "1" : ""+quanList.get(2).photo);
                intent.putExtra("num",quanList.size() >= 3 ? quanList.get(2).counts : 0);
                break;
            case R.id.tv4:
                intent.putExtra("name",quanList.size() < 4 ? "美食杂谈" : ""+quanList.get(3).title);
                intent.putExtra("id",quanList.size() < 4 ? "4" : ""+quanList.get(3).id);
                intent.putExtra("img",quanList.size() < 4 ? "1" : ""+quanList.get(3).photo);
                intent.putExtra("num",quanList.size() >= 4 ? quanList.get(3).counts : 0);
                break;
            case R.id.iv1:
                intent.putExtra("name",quanList.size() < 1 ? "1型糖尿病" : ""+quanList.get(0).title);
                intent.putExtra("id",quanList.size() < 1 ? "1" : ""+quanList.get(0).id);
                intent.putExtra("img",quanList.size() < 1 ? "1" : ""+quanList.get(0).photo);
                intent.putExtra("num",quanList.size() >= 1 ? quanList.get(0).counts : 0);
                break;
            case R.id.iv2:
                intent.putExtra("name",quanList.size() < 2 ? "2型糖尿病" : ""+quanList.get(1).title);
                intent.putExtra("id",quanList.size() < 2 ? "2" : ""+quanList.get(1).id);
                intent.putExtra("img",quanList.size() < 2 ? "1" : ""+quanList.get(1).photo);
                intent.putExtra("num",quanList.size() >= 2 ? quanList.get(1).counts : 0);
                break;
            case R.id.iv3:
                intent.putExtra("name",quanList.size() < 3 ? "控糖美食" : ""+quanList.get(2).title);
                intent.putExtra("id",quanList.size() < 3 ? "3" : ""+quanList.get(2).id);
                intent.putExtra("img",quanList.size() < 3 ? "1" : ""+quanList.get(2).photo);
                intent.putExtra("num",quanList.size() >= 3 ? quanList.get(2).counts : 0);
                break;
            case R.id.iv4:
                intent.putExtra("name",quanList.size() < 4 ? "美食杂谈" : ""+quanList.get(3).title);
                intent.putExtra("id",quanList.size() < 4 ? "4" : ""+quanList.get(3).id);
                intent.putExtra("img",quanList.size() < 4 ? "1" : ""+quanList.get(3).photo);
                intent.putExtra("num",quanList.size() >= 4 ? quanList.get(3).counts : 0);
                break;
        }
        // Only the eight tile views are registered with this listener, so one of the cases above
        // has always filled the intent.
        startActivity(intent);
    }
    private boolean hasRefresh;
    @Override
    public void onRefresh() {
        // Marks the reload as user-started, so the where-100 response knows to close the refresh
        // header.
        hasRefresh = true;
        getArticleList();
    }
    @Override
    public void onLoadMore() {
        // No paging: load-more ends at once without a request.
        rv.loadMoreComplete();
    }
    private void setImagWidth(ImageView iv){
        ViewGroup.LayoutParams p=iv.getLayoutParams();
        // Square tiles of 19/120 of the screen width. The multiply comes first, so 1080 gives 1080
        // * 19 / 120 = 171 pixels, not a truncated fraction times the width.
        p.width=ConsTants.screenW * 19/120;
        p.height= ConsTants.screenW * 19/120;
    }
    // 获取精品帖子列表
    private void getArticleList(){
        // Featured-post request with no parameters, routed back with where code 100. It is used
        // for both the first load and pull-to-refresh.
        setBodyParams(new String[]{}, new String[]{});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityArticleGroom, new String[]{}, new String[]{}, 100);
    }
}
