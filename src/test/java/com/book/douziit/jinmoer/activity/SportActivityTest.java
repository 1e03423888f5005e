/*
 * Records exercise through SportActivity: a sport is chosen in SportItemActivity, its time is set
 * in a wheel PopupWindow, and the saved entry is checked in the day list, the detail screen,
 * SportHisActivity and the backend. Rows are found by their text with helpers shared from
 * EatActivityTest. Returning to SportActivity is simulated by delivering SportItemActivity's
 * result by hand, which makes it reload the day. The shared Backend singleton is reset after each
 * test.
 */
package com.book.douziit.jinmoer.activity;

import static com.book.douziit.jinmoer.activity.homeclick.EatActivityTest.follow;
import static com.book.douziit.jinmoer.activity.homeclick.EatActivityTest.has;
import static com.book.douziit.jinmoer.activity.homeclick.EatActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.history.SportHisActivity;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {
    /**
     * Same yyyy-MM-dd form the history row shows and the backend query takes; taken when each test
     * instance is created.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    /** SportActivity → add → SportItemActivity with the sport list, a sport tapped: its time picker. */
    private static SportItemActivity pickSport(SportActivity sport, String name) {
        // add1 opens SportItemActivity, and tapping a named sport row opens the time picker.
        sport.findViewById(R.id.add1).performClick();
        SportItemActivity items = follow(sport, SportItemActivity.class);
        row((ViewGroup) items.findViewById(R.id.lv), name).performClick();
        return items;
    }

    private static View picker() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails here if tapping the sport showed no picker.
        assertNotNull(pop);
        return pop.getContentView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aSavedSportShowsInTheDayTheDetailAndTheHistory() throws Exception {
        AppTestSupport.login("13800000041", "abc123");
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        AppTestSupport.settle();
        SportItemActivity items = pickSport(sport, "慢跑");
        View pop = picker();
        ((WheelView) pop.findViewById(R.id.hour)).setCurrentItem(5);   // 30分钟
        pop.findViewById(R.id.tv02).performClick();
        AppTestSupport.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(items.isFinishing());

        // The finished item screen's result is delivered to SportActivity with RESULT_OK and no
        // data, so it reloads today's list.
        shadowOf(sport).receiveResult(new Intent(sport, SportItemActivity.class), Activity.RESULT_OK, null);
        AppTestSupport.settle();
        View run = row((ViewGroup) sport.findViewById(R.id.lv), "慢跑");
        assertEquals("30分钟", text(run, R.id.tv2));
        // tvAll is the day's total, which with one entry equals that entry's 240.
        assertEquals("240千卡", text(run, R.id.tv3));
        assertEquals("240", text(sport.getWindow().getDecorView(), R.id.tvAll));

        run.performClick();
        SportDetailActivity detail = follow(sport, SportDetailActivity.class);
        assertEquals("慢跑", text(detail.getWindow().getDecorView(), R.id.tvName));
        assertEquals("30分钟", text(detail.getWindow().getDecorView(), R.id.tvTime));

        sport.findViewById(R.id.tvRight).performClick();
        SportHisActivity his = follow(sport, SportHisActivity.class);
        View day = row((ViewGroup) his.findViewById(R.id.rv), "慢跑");
        assertEquals(today, text(day, R.id.tvDate));
        assertEquals("30分钟", text(day, R.id.tv2));
        assertEquals("240千卡", text(day, R.id.tv3));
    }

    @Test
    public void withNoTimeChosenTheWheelsFirstTimeIsSavedAndCancelSavesNothing() throws Exception {
        String token = AppTestSupport.login("13800000042", "abc123");
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        AppTestSupport.settle();
        SportItemActivity items = pickSport(sport, "散步");
        // Cancelling keeps SportItemActivity open, saves nothing and shows no toast.
        picker().findViewById(R.id.tv01).performClick();   // 取消
        AppTestSupport.settle();
        assertFalse(items.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        row((ViewGroup) items.findViewById(R.id.lv), "散步").performClick();
        // Confirming without moving the wheel saves its first value, which the backend holds as
        // "5".
        picker().findViewById(R.id.tv02).performClick();   // the wheel untouched
        AppTestSupport.settle();
        assertTrue(items.isFinishing());
        // Today's entries, read straight from the backend with the login token.
        JSONObject day = new JSONObject(Backend.get().call("SportHistoryAll", "token", token, "from", today, "to", today));
        assertEquals(1, day.getJSONArray("items").length());
        assertEquals("5", day.getJSONArray("items").getJSONObject(0).getString("sporttime"));
        shadowOf(sport).receiveResult(new Intent(sport, SportItemActivity.class), Activity.RESULT_OK, null);
        AppTestSupport.settle();
        assertTrue(has(row((ViewGroup) sport.findViewById(R.id.lv), "散步"), "5分钟"));
        // The list must not show the unit twice on any row.
        assertFalse(has(sport.findViewById(R.id.lv), "分钟分钟"));
    }
}
