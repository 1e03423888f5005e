/*
 * Opens the manual blood sugar entry from the home screen, saves a reading for a chosen period,
 * and looks for it in the sugar history list and in today's measuring screen, both loaded from the
 * in-process Backend. A second test checks that an empty value is refused on the screen and that
 * nothing reaches the server. openFromHome builds the home screen, clicks its entry, and builds
 * the entry screen from the Intent that click started.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.activity.history.SugarHisActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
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

/** A blood sugar value typed in from the home screen, saved and shown in the sugar history. */
@RunWith(RobolectricTestRunner.class)
public class ShuRuSugarActivityTest {

    @After
    public void tearDown() {
        // Resets the shared Backend after each test so one test's readings are not seen by the
        // next.
        Backend.get().reset();
    }

    private static ShuRuSugarActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        // The click must start ShuRuSugarActivity, and the entry screen is built from that Intent
        // so it gets what the home screen put in.
        main.findViewById(R.id.ll_sdsr).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShuRuSugarActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShuRuSugarActivity.class, intent).setup().get();
    }

    @Test
    public void aTypedReadingIsSavedForThePickedPeriodAndShowsInTheHistory() throws Exception {
        AppTestSupport.login("13800000007", "abc123");
        ShuRuSugarActivity screen = openFromHome();
        // tvPeriod opens a wheel pop-up; index 4 is 晚餐前, and tv02 confirms it onto tvPeriod.
        screen.findViewById(R.id.tvPeriod).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.hour)).setCurrentItem(4); // 晚餐前
        pop.getContentView().findViewById(R.id.tv02).performClick();
        assertEquals("晚餐前", ((TextView) screen.findViewById(R.id.tvPeriod)).getText().toString());
        ((EditText) screen.findViewById(R.id.etValue)).setText("6.8");
        // A saved reading shows 保存成功 and closes the entry screen.
        screen.findViewById(R.id.tvSave).performClick();
        AppTestSupport.settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // A fresh history screen loads from the server; its RecyclerView is laid out by hand
        // because view holders exist only after a layout.
        SugarHisActivity his = Robolectric.buildActivity(SugarHisActivity.class).setup().get();
        AppTestSupport.settle();
        RecyclerView lv = (RecyclerView) his.findViewById(R.id.lv);
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 2000);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        RecyclerView.ViewHolder row = lv.findViewHolderForAdapterPosition(0);
        assertEquals(today.substring(5), ((TextView) row.itemView.findViewById(R.id.tvData)).getText().toString());
        // The 晚餐前 reading lands in tv5 and leaves tv6 empty, so each period has a cell of its own.
        assertEquals("6.8", ((TextView) row.itemView.findViewById(R.id.tv5)).getText().toString());
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv6)).getText().toString());

        // The measuring screen shows the same reading in the same tv5 slot among today's eight.
        CeLiangSugarActivity measuring = Robolectric.buildActivity(CeLiangSugarActivity.class).setup().get();
        AppTestSupport.settle(); // today's eight slots
        assertEquals("6.8", ((TextView) measuring.findViewById(R.id.tv5)).getText().toString());
        assertEquals("", ((TextView) measuring.findViewById(R.id.tv6)).getText().toString());
    }

    @Test
    public void anEmptyValueIsRefusedOnTheScreen() throws Exception {
        AppTestSupport.login("13800000007", "abc123");
        ShuRuSugarActivity screen = openFromHome();
        // Saving with etValue untouched shows 请输入血糖值, and the screen stays open.
        screen.findViewById(R.id.tvSave).performClick();
        AppTestSupport.settle();
        assertEquals("请输入血糖值", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The token comes from the shared preferences the login filled; the history from
        // 2000-01-01 to 2100-01-01 spans any day the test could run on and must be empty.
        String token = ConsTants.initSp(screen).getString("token", "");
        JSONObject his = new JSONObject(Backend.get().call("SugarHistory", "token", token,
                "from", "2000-01-01", "to", "2100-01-01"));
        assertEquals(0, his.getJSONArray("results").length());
    }
}
