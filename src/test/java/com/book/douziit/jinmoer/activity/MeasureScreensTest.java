/*
 * Checks the weight, blood pressure and HbA1c screens against the backend. Each test logs in,
 * types a value, saves, reads the screen's text views, then follows tvRight to the history screen,
 * whose list texts rows joins. The blood pressure test also picks other days in the date dialog to
 * show readings saved straight on the backend. The last test checks that refused values give their
 * toast and leave both histories empty for the day.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.history.ThxhdbHisActivity;
import com.book.douziit.jinmoer.activity.history.WeightHisActivity;
import com.book.douziit.jinmoer.activity.history.XueYaHisActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.Backend;

/** Weight, blood pressure and HbA1c, each saved on its screen and found in its history. */
@RunWith(RobolectricTestRunner.class)
public class MeasureScreensTest {

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppTestSupport.settle();
    }

    /** The texts of every row the history list shows, joined. */
    static String rows(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(rows(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Follows the screen's 历史记录 (tvRight) to the history screen and returns its list's texts. */
    static String history(Activity a, Class<? extends Activity> his, int list) {
        // The history intent is taken from the started queue and built, so its extras match what
        // the screen sent.
        click(a, R.id.tvRight);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(his.getName(), next.getComponent().getClassName());
        Activity h = Robolectric.buildActivity(his, next).setup().get();
        AppTestSupport.settle();
        return rows(h.findViewById(list));
    }

    @Test
    public void weightSavedWithItsBmiAppearsInTheHistory() throws Exception {
        String token = AppTestSupport.login("13800000009", "a12345");
        // A stature of 170 gives a BMI of 65 / 1.70² = 22.49, shown as 22.5.
        Backend.get().call("EditPersonInfo", "token", token, "stature", "170");
        WeightActivity a = Robolectric.buildActivity(WeightActivity.class).setup().get();
        AppTestSupport.settle();
        click(a, R.id.add1);
        type(a, R.id.et1, "65");
        click(a, R.id.btSave);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("65.0", text(a, R.id.tv1));
        assertEquals("22.5", text(a, R.id.tv2));
        String rows = history(a, WeightHisActivity.class, R.id.lv);
        assertTrue(rows, rows.contains("65.0|22.5|0.0|"));
    }

    @Test
    public void bloodPressureGoesToItsPeriodColumn() throws Exception {
        String token = AppTestSupport.login("13800000010", "a12345");
        XueYaActivity a = Robolectric.buildActivity(XueYaActivity.class).setup().get();
        AppTestSupport.settle();
        // tvMon chooses which column the reading goes to: here tv2 gets it and tv3 stays empty.
        click(a, R.id.tvMon);
        type(a, R.id.et1, "120");
        type(a, R.id.et2, "80");
        click(a, R.id.btSave);
        assertEquals("80/120", text(a, R.id.tv2));
        assertEquals("", text(a, R.id.tv3));
        String rows = history(a, XueYaHisActivity.class, R.id.lv);
        // The reading sits in the second column with empty text on either side.
        assertTrue(rows, rows.contains("|80/120||"));

        // other days picked show their own readings: one in the afternoon, none, then today's again
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // Saved straight on the backend three days back, period 2, so the screen only shows it by
        // picking that day.
        Backend.get().call("BpSave", "token", token, "hight", "130", "low", "85", "period", "2",
                "day", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        // Offsets add up from three days back: +0 stays there and shows 85/130 in tv3, -1 gives
        // four days back with nothing, +4 gives today with 80/120 in tv2.
        int[] back = {0, -1, 4};
        String[] shown = {"|85/130", "|", "80/120|"};
        for (int i = 0; i < back.length; i++) {
            day.add(Calendar.DAY_OF_MONTH, back[i]);
            a.findViewById(R.id.tvDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar.MONTH is zero-based, as updateDate expects.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.settle();
            assertEquals(shown[i], text(a, R.id.tv2) + "|" + text(a, R.id.tv3));
        }
    }

    @Test
    public void hba1cSavedAppearsInTheHistory() throws Exception {
        AppTestSupport.login("13800000011", "a12345");
        ThxhdbActivity a = Robolectric.buildActivity(ThxhdbActivity.class).setup().get();
        AppTestSupport.settle();
        click(a, R.id.add1);
        type(a, R.id.et1, "6.5");
        click(a, R.id.btSave);
        assertEquals("6.5", text(a, R.id.tv1));
        String rows = history(a, ThxhdbHisActivity.class, R.id.lv);
        assertTrue(rows, rows.contains("6.5"));
    }

    @Test
    public void refusedValuesAreNotSaved() throws Exception {
        String token = AppTestSupport.login("13800000013", "a12345");
        XueYaActivity bp = Robolectric.buildActivity(XueYaActivity.class).setup().get();
        type(bp, R.id.et1, "80");
        type(bp, R.id.et2, "80");
        click(bp, R.id.btSave);
        // A low reading equal to the high one is refused on the screen.
        assertEquals("低压值不能大于或等于高压", ShadowToast.getTextOfLatestToast());
        WeightActivity weight = Robolectric.buildActivity(WeightActivity.class).setup().get();
        click(weight, R.id.btSave);
        assertEquals("您还没有输入体重", ShadowToast.getTextOfLatestToast());
        type(weight, R.id.et1, "0");                    // the server's refusal is shown as it gives it
        click(weight, R.id.btSave);
        assertEquals("请输入体重", ShadowToast.getTextOfLatestToast());
        // The screen's date is used as both ends of the range, so empty results show that none of
        // the refused values was saved that day.
        String day = text(weight, R.id.tvDate);
        for (String his : new String[]{"BpHistory", "WeightHistory"}) {
            String answer = Backend.get().call(his, "token", token, "from", day, "to", day);
            assertTrue(answer, answer.contains("\"results\":[]"));
        }
    }
}
