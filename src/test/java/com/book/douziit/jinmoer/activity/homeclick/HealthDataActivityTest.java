/*
 * Checks the health data screen for a date range, and the screens it opens, against the in-process
 * Backend. Readings are saved straight to the server, then the share of readings within the
 * limits, the score, the sugar history list and chart, the score list and the limit editor are
 * read through their views. Screens are chained with follow from the Intent each click started,
 * and the limit editor's result is handed back to the data screen by receiveResult. Limits are
 * picked from a wheel whose index i gives 3.0 + i/10 and are stored as three colon-joined values
 * under the values preference.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.ChangeSugarAverActivity;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.activity.ScoreActivity;
import com.book.douziit.jinmoer.activity.history.SugarHisActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import server.Backend;

/** Health data of a range, the sugar history and its chart, the score, and the limits. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataActivityTest {

    @After
    public void tearDown() {
        // Resets the shared Backend after each test so saved readings and accounts do not leak
        // into the next.
        Backend.get().reset();
    }

    private static String text(Activity a, int id) {
        // Text of the view with that id; the cast fails if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The last started Intent must target type, and the screen is built from it so its extras
        // arrive, then settled before it is returned.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.settle();
        return next;
    }

    /** Picks the value at index i (3.0 + i/10) in the limit picker for row ll. */
    private static void pick(Activity screen, int ll, int i) {
        // Row ll opens a wheel pop-up; index 60 gives 3.0 + 6.0 = 9.0, 40 gives 7.0, 14 gives 4.4
        // and 70 gives 10.0, and tv02 confirms the choice.
        screen.findViewById(ll).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) pop.getContentView().findViewById(R.id.hour)).setCurrentItem(i);
        pop.getContentView().findViewById(R.id.tv02).performClick();
    }

    private static void save(String token, String day, String amount, int period) throws Exception {
        // Saves one reading straight through the Backend, bypassing the screens; periods 1 to 4
        // are the four cells the history row colours.
        Backend.get().call("SugarSave", "token", token, "day", day, "amount", amount, "period", "" + period);
    }

    @Test
    public void healthDataOfARangeWithReadingsInAndOutOfTheLimits() throws Exception {
        String token = AppTestSupport.login("13800000008", "abc123");
        // Both days come from Utils.getDateBefore, so the saved days match what the screens
        // compute.
        String today = Utils.getDateBefore(0, 0), yesterday = Utils.getDateBefore(1, 0);
        // Yesterday's 5.0 gives the history a second day; today's four readings fall one in each
        // period.
        save(token, yesterday, "5.0", 1);
        save(token, today, "3.0", 1);   // low
        save(token, today, "8.0", 2);   // after a meal, under max: reached
        save(token, today, "9.0", 3);   // before a meal, over aver
        save(token, today, "12.0", 4);  // after a meal, over max
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        main.findViewById(R.id.ll_jksj).performClick();
        HealthDataActivity data = follow(main, HealthDataActivity.class);
        // Five readings in the range; 40.0% fits 2 of 5 within the limits, the 5.0 and the 8.0.
        assertEquals("40.0%", text(data, R.id.reaching_code));
        assertEquals("12", text(data, R.id.tvScore)); // 10 for registering + 2 for the day's sugar

        data.findViewById(R.id.tvSugar).performClick();
        SugarHisActivity his = follow(data, SugarHisActivity.class);
        RecyclerView lv = (RecyclerView) his.findViewById(R.id.lv);
        // findViewHolderForAdapterPosition only finds holders after a layout, so the RecyclerView
        // is measured and laid out by hand at 1000×2000.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 2000);
        TextView[] row = new TextView[5];
        int[] ids = {R.id.tvData, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int i = 0; i < 5; i++) {
            row[i] = (TextView) lv.findViewHolderForAdapterPosition(0).itemView.findViewById(ids[i]);
        }
        assertEquals(today.substring(5), row[0].getText().toString());
        // Each period cell is coloured by its reading: the low 3.0 #333333, the reached 8.0
        // #2caf61, the 9.0 over aver #e17363 and the 12.0 over max #cfba2f.
        assertEquals(Color.parseColor("#333333"), row[1].getCurrentTextColor());
        assertEquals(Color.parseColor("#2caf61"), row[2].getCurrentTextColor());
        assertEquals(Color.parseColor("#e17363"), row[3].getCurrentTextColor());
        assertEquals(Color.parseColor("#cfba2f"), row[4].getCurrentTextColor());
        // Before any day is picked, the chart's last line holds four points.
        assertEquals(4, plotted(his).size());
        // Tapping the date of row 1, yesterday's, narrows the list to that one day and the chart
        // to its single 5.0 reading.
        lv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvData).performClick();
        assertEquals(1, lv.getAdapter().getItemCount());
        List<PointValue> day = plotted(his);
        assertEquals(1, day.size());
        assertEquals(5.0f, day.get(0).getY(), 0.001f);

        data.findViewById(R.id.llScore).performClick();
        ScoreActivity score = follow(data, ScoreActivity.class);
        ListView list = (ListView) score.findViewById(R.id.lv);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Two entries, the first for recording sugar, which matches the 12 points above.
        assertEquals(2, list.getChildCount());
        assertEquals("记录血糖", ((TextView) list.getChildAt(0).findViewById(R.id.tvType)).getText().toString());
        // A weight saved behind the screen's back only shows once the range is picked again;
        // confirming the end date unchanged reloads the list from the server, which then has three
        // entries.
        Backend.get().call("WeightSave", "token", token, "day", today, "weight", "60");
        score.findViewById(R.id.endTime).performClick(); // the same range again: the list follows the server
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        // Laid out again so the ListView creates a child for the new entry.
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getChildCount());

        data.findViewById(R.id.tvChange).performClick();
        ChangeSugarAverActivity change = follow(data, ChangeSugarAverActivity.class);
        pick(change, R.id.ll2, 60); // 9.0
        // Stored at once in the values preference as min:aver:max, the other two keeping 4.4 and
        // 10.0.
        assertEquals("4.4:9.0:10.0", ConsTants.initSp(change).getString("values", ""));
        // llBack finishes the editor with a result that is handed to the data screen; with aver at
        // 9.0, the 9.0 reading is no longer over it, so the share becomes 60.0%, 3 of 5, and tv3
        // shows the new limit.
        change.findViewById(R.id.llBack).performClick();
        shadowOf(data).receiveResult(new Intent(data, ChangeSugarAverActivity.class),
                shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("60.0%", text(data, R.id.reaching_code));
        assertEquals("餐前/睡前>9.0", text(data, R.id.tv3));
    }

    private static List<PointValue> plotted(SugarHisActivity his) {
        // Only the chart's last line is read as the plotted readings; any earlier lines are
        // ignored.
        List<Line> lines = ((LineChartView) his.findViewById(R.id.chartview)).getLineChartData().getLines();
        return lines.get(lines.size() - 1).getValues();
    }

    @Test
    public void limitsOutOfOrderAreRefused() throws Exception {
        // No login: the limit editor opens on its own with the defaults 4.4, 7.0 and 10.0 that the
        // picks below run into.
        AppTestSupport.server();
        ChangeSugarAverActivity change = Robolectric.buildActivity(ChangeSugarAverActivity.class).setup().get();
        // Each pick breaks the order min < aver < max against the current values and is turned
        // down with its own toast.
        pick(change, R.id.ll1, 40); // min 7.0, not under aver 7.0
        assertEquals("低血糖标准不能超过高血糖标准", ShadowToast.getTextOfLatestToast());
        pick(change, R.id.ll2, 14); // aver 4.4, not over min
        assertEquals("高血糖标准不能低于低血糖标准", ShadowToast.getTextOfLatestToast());
        pick(change, R.id.ll2, 70); // aver 10.0, not under max
        assertEquals("高血糖标准不能高于餐后高血糖标准", ShadowToast.getTextOfLatestToast());
        // Max 7.0 is not over aver 7.0; tvValue3 keeps <10.0mmol/L, values stays empty and the
        // result stays RESULT_CANCELED, so no refused pick was stored.
        pick(change, R.id.ll3, 40); // max 7.0, not over aver
        assertEquals("<10.0mmol/L", text(change, R.id.tvValue3));
        assertEquals("", ConsTants.initSp(change).getString("values", ""));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(change).getResultCode());
    }
}
