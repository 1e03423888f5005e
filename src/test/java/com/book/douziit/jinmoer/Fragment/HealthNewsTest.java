/*
 * Drives the health-knowledge screens and the notices reached from the home tab, against the local
 * Backend server loaded from its seed file. Each test builds an activity, settles the main looper
 * so server answers land, then uses ScreenWalk to find shown texts, click them and start whatever
 * activity the click requested. Assertions read both views and WebView shadows to see which page
 * or HTML was loaded. Tests that change server data rely on tearDown resetting the Backend, and
 * the paging test swaps the seed file for one run.
 */
package com.book.douziit.jinmoer.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.ScreenWalk;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.activity.MsgDetailActivity;
import com.book.douziit.jinmoer.activity.NoteDetailActivity;
import com.book.douziit.jinmoer.activity.WebActivity;
import com.book.douziit.jinmoer.activity.homeclick.HealthZsActivity;
import com.book.douziit.jinmoer.activity.homeclick.MsgActivity;
import com.book.douziit.jinmoer.bean.HealthZsBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

import server.Backend;

/** Health news (home's 健康知识 with its two typed lists, an article, the banner) and the notices. */
@RunWith(RobolectricTestRunner.class)
public class HealthNewsTest {

    @After
    public void tearDown() {
        // Every test reaches the same server through Backend.get(), so resetting here keeps one
        // test's changes, such as the reseeded notices, out of the next.
        Backend.get().reset();
    }

    /**
     * Looks through the fragments MainActivity has attached; the banner check needs the fragment
     * itself to call onItemClick. When none is attached, the test fails instead of getting null.
     */
    private static HomeFragment home(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home");
    }

    @Test
    public void homeOpensTheNewsListAnArticleAndTheBannerPage() {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        HomeFragment home = home(main);

        main.findViewById(R.id.ll_jkzs).performClick();
        HealthZsActivity news = ScreenWalk.follow(main, HealthZsActivity.class);
        // two tabs: guidance (typeid 1) and videos (typeid 3), each showing only its own kind
        assertNotNull(ScreenWalk.find(news, "餐后血糖为什么重要"));
        // Absent titles matter as much as present ones: they check that the first tab filters by
        // its own type rather than showing every article.
        assertNull(ScreenWalk.find(news, "糖尿病足的预防"));
        assertNull(ScreenWalk.find(news, "视频："));
        // Switching tabs sends a new request, so the looper is settled before the video titles are
        // checked.
        ScreenWalk.find(news, "视频").performClick();
        AppTestSupport.settle();
        assertNotNull(ScreenWalk.find(news, "视频：血糖仪的使用"));
        assertNull(ScreenWalk.find(news, "糖尿病足的预防"));
        assertNull(ScreenWalk.find(news, "科学控糖"));
        ScreenWalk.click(news.getWindow().getDecorView(), "视频：胰岛素注射方法");
        NoteDetailActivity note = ScreenWalk.follow(news, NoteDetailActivity.class);
        assertNotNull(ScreenWalk.find(note, "视频：胰岛素注射方法"));
        // The reader count on the article screen comes from the article record the Backend serves,
        // shown with its 人阅读 suffix.
        assertEquals("21人阅读", ((android.widget.TextView) note.findViewById(R.id.tvPl)).getText().toString());
        assertTrue(shadowOf((WebView) note.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data
                .contains("轮换注射部位"));

        // the banner: an ad opens its page
        home.onItemClick(1);
        // Position 1 is the second banner entry; the expected address shows its page is loaded
        // from the Backend's own base URL.
        WebActivity web = ScreenWalk.follow(main, WebActivity.class);
        assertEquals(Backend.get().baseUrl() + "/page/ad2.html",
                shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void homeOpensTheNoticesAndANotice() {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        main.findViewById(R.id.ivMore).performClick();
        MsgActivity msgs = ScreenWalk.follow(main, MsgActivity.class);
        assertNotNull(ScreenWalk.find(msgs, "系统升级通知"));
        ScreenWalk.click(msgs.getWindow().getDecorView(), "健康讲座报名");
        MsgDetailActivity msg = ScreenWalk.follow(msgs, MsgDetailActivity.class);
        assertNotNull(ScreenWalk.find(msg, "健康讲座报名"));
        assertTrue(shadowOf((WebView) msg.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data
                .contains("3月20日"));
        // Once entries have loaded, the notices screen must keep its tvTips view gone.
        assertEquals(View.GONE, msgs.findViewById(R.id.tvTips).getVisibility());
    }

    @Test
    public void loadingMoreNoticesBringsTheNextPage() throws Exception {
        // Builds 110 extra notices, ids 3 through 112, each ending in a comma so the text can be
        // spliced in front of the seed's existing entries.
        StringBuilder more = new StringBuilder();
        for (int i = 3; i <= 112; i++) {
            more.append("{\"id\": ").append(i).append(", \"title\": \"通知").append(i)
                    .append("\", \"brief\": \"\", \"gentime\": \"2017-01-01\", \"content\": \"\", \"rcount\": 0},");
        }
        String seed = new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("seed", ".json");
        // The extra notices go right after the opening bracket of the notices array, ahead of the
        // seed's own; if the seed lacks that exact text, nothing is inserted and the page checks
        // below fail.
        Files.write(file, seed.replace("\"notices\": [", "\"notices\": [" + more).getBytes(StandardCharsets.UTF_8));
        // The property points the Backend at the edited file and reset() picks it up; the finally
        // block clears the property and deletes the file so later tests get the normal seed.
        System.setProperty(Backend.SEED_PROPERTY, file.toString());
        try {
            AppTestSupport.server().reset();
            MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
            AppTestSupport.settle();
            msgs.onLoadMore();
            AppTestSupport.settle();
            // One first page plus one onLoadMore call must give 20 entries with 20 distinct ids,
            // so the second page brought new notices instead of repeating the first.
            List<HealthZsBean> list = ReflectionHelpers.getField(msgs, "list");
            HashSet<String> ids = new HashSet<>();
            for (HealthZsBean n : list) {
                ids.add(n.id);
            }
            assertEquals(20, list.size());
            assertEquals(20, ids.size());
        } finally {
            System.clearProperty(Backend.SEED_PROPERTY);
            Files.delete(file);
        }
    }
}
