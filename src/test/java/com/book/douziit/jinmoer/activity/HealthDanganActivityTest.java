/*
 * Checks the health record screen reached from the health assessment screen. Each kind of row is
 * edited in its own way: a wheel popup confirmed with tv02, or another screen started for a result
 * whose answer is handed back by answer. Edits go to the backend, so a second openRecord reads
 * them back as the row values. A second test checks that the symptom assessment entry loads its
 * page from the backend.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.homeclick.HealthPingGuActivity;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.Backend;

/** The health assessment's record, each kind of row edited and shown again when reopened. */
@RunWith(RobolectricTestRunner.class)
public class HealthDanganActivityTest {

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call checks and consumes
     * the next screen started; returning it lets the test build that screen with the same extras.
     */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Goes through the assessment screen's ll_jkda entry so the record screen gets the intent that
     * screen builds; called a second time, it shows what the backend now holds.
     */
    private static HealthDanganActivity openRecord() {
        HealthPingGuActivity pingGu = Robolectric.buildActivity(HealthPingGuActivity.class).setup().get();
        MeasureScreensTest.click(pingGu, R.id.ll_jkda);
        HealthDanganActivity a = Robolectric.buildActivity(HealthDanganActivity.class,
                opened(pingGu, HealthDanganActivity.class)).setup().get();
        AppTestSupport.settle();
        return a;
    }

    private static void tapRow(HealthDanganActivity a, int row) {
        ((ListView) a.findViewById(R.id.lv)).performItemClick(null, row, row);
        AppTestSupport.settle();
    }

    /** Turns the row's wheel to the choice and confirms it. */
    private static void pick(int choice) {
        // The latest popup is the one the row tap just opened; tv02 confirms the wheel's current
        // item.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pop.getContentView();
        ((WheelView) v.findViewById(R.id.hour)).setCurrentItem(choice);
        v.findViewById(R.id.tv02).performClick();
        AppTestSupport.settle();
    }

    /** Runs the row's screen started for a result and hands its answer back. */
    private static void answer(HealthDanganActivity a, Intent started, Activity screen) {
        // receiveResult delivers the result to the record screen with the request code of the
        // original start, so the screen must have finished with a result first.
        assertTrue(screen.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppTestSupport.settle();
    }

    @Test
    public void eachKindOfRowIsSavedAndComesBack() throws Exception {
        AppTestSupport.login("13800000012", "a12345");
        HealthDanganActivity a = openRecord();
        // The 腹围 row starts empty before any edit.
        assertEquals("", a.dangList.get(1).statu);

        tapRow(a, 1);                                   // 腹围: a wheel of 60..249 cm
        // Item 30 on a wheel starting at 60 is 60 + 30 = 90 cm, the value read back below.
        pick(30);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        tapRow(a, 4);                                   // 血脂: 达标 / 不达标, through BloodfatSave
        // Item 1 is the second choice, 不达标, read back below.
        pick(1);

        tapRow(a, 3);                                   // 血压: XueYaActivity for a result
        Intent started = opened(a, XueYaActivity.class);
        Activity bp = Robolectric.buildActivity(XueYaActivity.class, started).setup().get();
        AppTestSupport.settle();
        MeasureScreensTest.type(bp, R.id.et1, "130");
        MeasureScreensTest.type(bp, R.id.et2, "85");
        MeasureScreensTest.click(bp, R.id.btSave);
        answer(a, started, bp);

        tapRow(a, 7);                                   // 目前症状: SelectActivity, several at once
        started = opened(a, SelectActivity.class);
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, started).setup().get();
        AppTestSupport.settle();
        clickRows(select.findViewById(R.id.rv), 2);
        MeasureScreensTest.click(select, R.id.tvRight);
        answer(a, started, select);
        String symptoms = a.dangList.get(7).statu;
        // Two symptoms were ticked, so the saved value joins them with a comma.
        assertTrue(symptoms, symptoms.contains(","));

        // A fresh screen, so every value below comes from the backend, not from the first screen's
        // list.
        HealthDanganActivity again = openRecord();
        assertEquals("90", again.dangList.get(1).statu);
        // Low and high readings 85 and 130 come back as low/high.
        assertEquals("85/130", again.dangList.get(3).statu);
        assertEquals("不达标", again.dangList.get(4).statu);
        assertEquals(symptoms, again.dangList.get(7).statu);
    }

    /** Taps the first n choices of the select list. */
    private static void clickRows(View rv, int n) {
        // Only children already laid out are visited; children without an R.id.ll view are
        // skipped, and the assertion fails when fewer than n rows could be tapped.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) rv;
        int done = 0;
        for (int i = 0; i < list.getChildCount() && done < n; i++) {
            View ll = list.getChildAt(i).findViewById(R.id.ll);
            if (ll != null) {
                ll.performClick();
                done++;
                AppTestSupport.settle();
            }
        }
        assertEquals(n, done);
    }

    @Test
    public void theSymptomAssessmentOpensItsPageOnTheServer() {
        // Only the backend is started, with no login, since the page URL needs just its base URL.
        AppTestSupport.server();
        HealthPingGuActivity pingGu = Robolectric.buildActivity(HealthPingGuActivity.class).setup().get();
        MeasureScreensTest.click(pingGu, R.id.ll_zzpg);
        Activity web = Robolectric.buildActivity(WebActivity.class, opened(pingGu, WebActivity.class)).setup().get();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.web));
        assertEquals(Backend.get().baseUrl() + "/Appraise.aspx", page.getLastLoadedUrl());
    }
}
