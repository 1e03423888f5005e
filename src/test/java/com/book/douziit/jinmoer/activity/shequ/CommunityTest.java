package com.book.douziit.jinmoer.activity.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.ScreenWalk;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.utils.URLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.Backend;

/** The community tab, a column (join), a post with a photo seen in its column, a comment on it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    private static void send(SendTzActivity tz, String title, String content) {
        ((EditText) tz.findViewById(R.id.etTitle)).setText(title);
        ((EditText) tz.findViewById(R.id.etContent)).setText(content);
        tz.findViewById(R.id.tvSend).performClick();
        AppTestSupport.settle();
    }

    @Test
    public void aPictureWithNoFileBehindItIsNotAdded() throws Exception {
        AppTestSupport.server();
        SendTzActivity tz = Robolectric.buildActivity(SendTzActivity.class, new Intent().putExtra("id", "1")).setup().get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(tz.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false; // the picked item is no longer in the media store
            }
        });
        GridView gw = tz.findViewById(R.id.gw);
        gw.performItemClick(gw.getChildAt(0), 0, 0);
        ShadowActivity shadow = shadowOf(tz);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppTestSupport.settle();
        assertEquals(1, gw.getAdapter().getCount()); // only the add button
    }

    @Test
    public void moreResultsThatFailToLoadComeOnTheNextTry() throws Exception {
        String token = AppTestSupport.login("13800000556", "123456");
        for (int i = 1; i <= 11; i++) {
            Backend.get().call("CommunityArticleSave", "token", token, "cid", "1", "title", "帖子" + i, "intro", "内容");
            Backend.get().call("CommunityDiscussSave", "token", token, "id", "1001", "intro", "评论" + i);
        }
        String articles = URLConnection.CommunityArticle, intro = URLConnection.CommunityArticleIntro;
        SqDetailActivity sq = Robolectric.buildActivity(SqDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
        AppTestSupport.settle();
        RecyclerView posts = sq.findViewById(R.id.rv);
        URLConnection.CommunityArticle = URLConnection.CommunityArticleIntro = "http://127.0.0.1:1/"; // no connection
        try {
            posts.scrollBy(0, 100000); // the second page fails
            AppTestSupport.settle();
            ForumDetailActivity post = Robolectric.buildActivity(ForumDetailActivity.class,
                    new Intent().putExtra("id", "1001")).setup().get(); // the first page of comments fails
            post.onLoadMore(); // and the second
            AppTestSupport.settle();
            URLConnection.CommunityArticle = articles;
            URLConnection.CommunityArticleIntro = intro;
            posts.scrollBy(0, -100);
            posts.scrollBy(0, 100000);
            post.onLoadMore();
            AppTestSupport.settle();
            assertEquals(1 + 1 + 12 + 1, posts.getAdapter().getItemCount()); // refresh row, column, all 12 posts, footer
            assertTrue(ScreenWalk.texts(post.findViewById(R.id.rv)).contains("评论11"));
        } finally {
            URLConnection.CommunityArticle = articles;
            URLConnection.CommunityArticleIntro = intro;
        }
    }

    @Test
    public void joinAColumnPostWithAPhotoSeeItThereAndCommentOnIt() throws Exception {
        String token = AppTestSupport.login("13800000555", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ((RadioButton) main.findViewById(R.id.radio_button4)).setChecked(true); // 我的: keeps the profile a comment shows
        AppTestSupport.settle();
        ((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
        AppTestSupport.settle();
        assertNotNull(ScreenWalk.find(main, "用药问答"));
        assertNotNull(ScreenWalk.find(main, "坚持三个月，糖化降到6.5"));

        ScreenWalk.click(main.getWindow().getDecorView(), "控糖交流");
        Intent toColumn = shadowOf(main).getNextStartedActivity();
        ActivityController<SqDetailActivity> column = Robolectric.buildActivity(SqDetailActivity.class, toColumn).setup();
        AppTestSupport.settle();
        SqDetailActivity sq = column.get();
        assertNotNull(ScreenWalk.find(sq, "简介：分享控糖经验"));
        ScreenWalk.click(sq.getWindow().getDecorView(), "加入");
        assertEquals("已加入", ((TextView) sq.findViewById(R.id.tvJoin)).getText().toString());
        assertEquals(1, new JSONObject(Backend.get().call("CommunityUser", "token", token, "id", "1")).getInt("member"));

        sq.findViewById(R.id.ivMore).performClick();
        SendTzActivity tz = ScreenWalk.follow(sq, SendTzActivity.class);
        column.pause().stop();
        send(tz, "我的控糖早餐", "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        send(tz, "我的控糖早餐", "全麦面包加牛奶");
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

        File png = new File(tz.getCacheDir(), "meal.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView gw = tz.findViewById(R.id.gw);
        gw.performItemClick(gw.getChildAt(0), 0, 0);
        ShadowActivity shadow = shadowOf(tz);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppTestSupport.settle();
        send(tz, "我的控糖早餐", "全麦面包加牛奶");
        assertNotNull(tz.getPackageManager().resolveActivity(shadow.peekNextStartedActivity(), 0));
        ScreenWalk.follow(tz, SendSuccessAcvtivity.class);
        assertTrue(tz.isFinishing());

        column.restart().resume();
        AppTestSupport.settle();
        RecyclerView posts = sq.findViewById(R.id.rv);
        posts.scrollToPosition(posts.getAdapter().getItemCount() - 1);
        AppTestSupport.settle();
        ScreenWalk.click(sq.findViewById(R.id.rv), "我的控糖早餐");
        ForumDetailActivity post = ScreenWalk.follow(sq, ForumDetailActivity.class);
        assertEquals("全麦面包加牛奶", ((TextView) post.findViewById(R.id.tvContent)).getText().toString());
        ((EditText) post.findViewById(R.id.etContent)).setText("看起来不错");
        post.findViewById(R.id.tvSend).performClick();
        AppTestSupport.settle();
        assertEquals("评价成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(ScreenWalk.texts(post.findViewById(R.id.rv)).contains("看起来不错"));
        ForumDetailActivity again = Robolectric.buildActivity(ForumDetailActivity.class, post.getIntent()).setup().get();
        AppTestSupport.settle();
        assertTrue(ScreenWalk.texts(again.findViewById(R.id.rv)).contains("看起来不错"));
    }
}
