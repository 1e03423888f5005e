/*
 * Covers medication use. A drug is added to the morning slot through the type and list screens,
 * marked taken, read back in the day's status and deleted; a forgotten dose set on the server is
 * reset by a tap; a deletion the server refuses keeps the screen open; and a saved reminder time
 * brings a notification from StepAndUseService. Screens are reached by visible text through find
 * and tap, pop-ups are confirmed with confirmPopup, and results are passed back by hand with
 * receiveResult in reverse order of opening. Server state is checked directly through Backend
 * calls with the login token, and the Backend is reset after each test.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.AddTimeActivity;
import com.book.douziit.jinmoer.activity.DeleteMiddleActivity;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.activity.MiddleListActivity;
import com.book.douziit.jinmoer.activity.MiddleTypeActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.step.StepAndUseService;

import org.json.JSONArray;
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
public class UseMiddleActivityTest {

    @After
    public void tearDown() {
        // Resets the shared Backend after each test so drug records do not carry over.
        Backend.get().reset();
    }

    /** The view under root showing text (containing it), or null. */
    public static View find(View root, String text) {
        // Depth-first in child order, so the first TextView whose text contains the given text
        // wins; views that are neither TextView nor ViewGroup give null.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the row showing text: the nearest view with a click listener. */
    public static void tap(Activity activity, String text) {
        // Searched from the decor view, so any TextView in the activity's window can match.
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        // The matched TextView may have no listener of its own, so the climb goes up to the first
        // ancestor that has one, usually the row holding it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppTestSupport.settle();
    }

    /** Confirms the pop-up shown last (its tv02 button). */
    static void confirmPopup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // isShowing is asserted so that a pop-up already dismissed fails instead of being clicked
        // again.
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv02).performClick();
        AppTestSupport.settle();
    }

    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T to = Robolectric.buildActivity(type, next).setup().get();
        AppTestSupport.settle();
        return to;
    }

    private static JSONArray drugs(String token) throws Exception {
        // All drug records of the account on the server, used to count added and deleted
        // medicines.
        return new JSONObject(Backend.get().call("DrugListRecord", "token", token)).getJSONArray("results");
    }

    @Test
    public void aMedicineIsAddedToASlotTakenShownInTheDayAndDeleted() throws Exception {
        String token = AppTestSupport.login("13800000011", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        main.findViewById(R.id.ll_yyzs).performClick();
        UseMiddleActivity use = follow(main, UseMiddleActivity.class);

        // llMor is the morning slot; the next screens pick the type 降糖药 and then the drug 二甲双胍片.
        use.findViewById(R.id.llMor).performClick();
        MiddleTypeActivity type = follow(use, MiddleTypeActivity.class);
        tap(type, "降糖药");
        MiddleListActivity list = follow(type, MiddleListActivity.class);
        tap(list, "二甲双胍片");
        confirmPopup(); // the dose
        confirmPopup(); // the time
        // After both pop-ups the list screen closes and the server holds exactly one record.
        assertTrue(list.isFinishing());
        assertEquals(1, drugs(token).length());
        // The type screen gets RESULT_OK for the Intent it started for result and closes; then the
        // usage screen gets its own RESULT_OK and reloads, listing the drug with its dose, 1片, in
        // lv1.
        shadowOf(type).receiveResult(shadowOf(type).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(type.isFinishing());
        shadowOf(use).receiveResult(new Intent(use, MiddleTypeActivity.class), Activity.RESULT_OK, null);
        AppTestSupport.settle();
        assertNotNull(find(use.findViewById(R.id.lv1), "二甲双胍片/1片"));
        assertEquals("早餐 : ", ((TextView) use.findViewById(R.id.tvStatu)).getText().toString());

        // iv1 marks the morning dose taken: tvTip1 turns to 已用药 and the server's flag for 早餐
        // becomes 1.
        use.findViewById(R.id.iv1).performClick();
        AppTestSupport.settle();
        assertEquals("已用药", ((TextView) use.findViewById(R.id.tvTip1)).getText().toString());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject day = new JSONObject(Backend.get().call("DrugListUsedflag", "from", today, "to", today,
                "token", token)).getJSONArray("results").getJSONObject(0);
        assertEquals(1, day.getInt("早餐"));
        // lv2 lists the day by its MM-dd part; a taken dose shows iv1 and hides iv2.
        View statu = use.findViewById(R.id.lv2);
        assertNotNull(find(statu, today.substring(5)));
        assertEquals(View.VISIBLE, statu.findViewById(R.id.iv1).getVisibility());
        assertEquals(View.GONE, statu.findViewById(R.id.iv2).getVisibility());

        // Tapping the drug's text opens the delete screen; deleting closes it and leaves the
        // server with no record.
        tap(use, "二甲双胍片");
        DeleteMiddleActivity delete = follow(use, DeleteMiddleActivity.class);
        delete.findViewById(R.id.tvDelete).performClick();
        AppTestSupport.settle();
        assertTrue(delete.isFinishing());
        assertEquals(0, drugs(token).length());
    }

    @Test
    public void aForgottenDoseLoadedFromTheServerGoesBackToUnrecordedOnATap() throws Exception {
        String token = AppTestSupport.login("13800000014", "123456");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // usedflag 2 for plantype 1 is stored before the screen opens; the screen shows it as 忘用药
        // on the morning tip, and one tap turns it into 点击记录 with flag 0 under 早餐 on the server.
        Backend.get().call("DrugUpdateUsedflag", "token", token, "day", today, "usedflag", "2", "plantype", "1");
        UseMiddleActivity use = Robolectric.buildActivity(UseMiddleActivity.class).setup().get();
        AppTestSupport.settle();
        TextView tip = (TextView) use.findViewById(R.id.tvTip1);
        assertEquals("忘用药", tip.getText().toString());
        use.findViewById(R.id.iv1).performClick();
        AppTestSupport.settle();
        assertEquals("点击记录", tip.getText().toString());
        assertEquals(0, new JSONObject(Backend.get().call("DrugListUsedflag", "from", today, "to", today,
                "token", token)).getJSONArray("results").getJSONObject(0).getInt("早餐"));
    }

    @Test
    public void aDeletionTheServerRefusesLeavesTheScreen() throws Exception {
        AppTestSupport.login("13800000012", "123456");
        // Built by hand with id 999, which this fresh account has no record for; the server's
        // refusal shows 没有这条用药记录 and the screen stays open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteMiddleActivity.class)
                .putExtra("id", "999").putExtra("title", "二甲双胍片").putExtra("unit", "片").putExtra("much", "1");
        DeleteMiddleActivity delete = Robolectric.buildActivity(DeleteMiddleActivity.class, intent).setup().get();
        delete.findViewById(R.id.tvDelete).performClick();
        AppTestSupport.settle();
        assertEquals("没有这条用药记录", ShadowToast.getTextOfLatestToast());
        assertFalse(delete.isFinishing());
    }

    @Test
    public void aSavedReminderTimeBringsTheNotification() throws Exception {
        String token = AppTestSupport.login("13800000013", "123456");
        // If the clock is past 55 s into the minute, for example at 57.2 s, the loop sleeps in 500
        // ms steps until the next minute begins, leaving at least 5 s for the save and the HH:mm
        // check.
        while (System.currentTimeMillis() % 60000 > 55000) {
            Thread.sleep(500); // keep the chosen minute and the check in the same minute
        }
        AddTimeActivity add = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        add.findViewById(R.id.tvRight).performClick();
        confirmPopup(); // the time picker opens at the current time
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        Context app = RuntimeEnvironment.getApplication();
        // The chosen time is kept in preferences under clock plus ConsTants.uid in HH:mm form, and
        // the server's drug record contains the same text.
        assertEquals(now, ConsTants.initSp(app).getString("clock" + ConsTants.uid, ""));
        assertTrue(Backend.get().call("DrugListRecord", "token", token).contains(now));

        org.robolectric.android.controller.ServiceController<StepAndUseService> service =
                Robolectric.buildService(StepAndUseService.class).create();
        // The notification manager is polled up to 50 times at 100 ms, about 5 s, stopping as soon
        // as anything is posted.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && shadowOf(nm).size() == 0; i++) {
            Thread.sleep(100);
        }
        // The reminder is looked up by notification id 1; the service is destroyed before its
        // title 用药提醒 is checked.
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        service.destroy();
        assertEquals("用药提醒", shadowOf(n).getContentTitle().toString());
    }
}
