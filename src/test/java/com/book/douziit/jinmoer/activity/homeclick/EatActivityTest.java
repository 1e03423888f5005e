/*
 * Drives the diet screen with Robolectric against the in-process Backend. A food is picked from
 * breakfast's calories, through the two food lists, into a gram-ruler pop-up and saved; the test
 * then looks for it in the meal row, the totals grid, the day detail and the history. Screens are
 * chained by follow, which builds each next activity from the Intent the last click started.
 * Results are handed back by hand with receiveResult, in reverse order of opening. The ruler test
 * moves the scale with touch events and draw, the last test feeds onSuccess directly, and every
 * test logs in first and resets the Backend when done.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.DayEatDetailActivity;
import com.book.douziit.jinmoer.activity.FirstFoodListActivity;
import com.book.douziit.jinmoer.activity.SecondFoodListActivity;
import com.book.douziit.jinmoer.activity.history.EatHisActivity;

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
public class EatActivityTest {

    /**
     * Resets the shared Backend after each test, so records one test saved do not carry into the
     * next.
     */
    @After
    public void tearDown() {
        Backend.get().reset();
    }

    /** The row (a direct child of the list) that shows this text somewhere inside it. */
    public static View row(ViewGroup list, String text) {
        // Only direct children are tried, each searched in depth with has, and the first match
        // wins; since has uses contains, a text that is part of another row's text can pick that
        // row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        // Failing here names the missing text, instead of a NullPointerException later at
        // findViewById.
        throw new AssertionError("no row with " + text);
    }

    /**
     * Depth-first search that is true as soon as any TextView at or below v contains the text; a
     * view that is neither a TextView nor a ViewGroup is no match.
     */
    public static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The Intent the last click started; its component must be the expected class, so a wrong
        // navigation fails here rather than when the screen is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The next screen is built from that same Intent so it gets the caller's extras, and
        // settle runs before the screen is handed back for reading.
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        AppTestSupport.settle();
        return screen;
    }

    /** From the diet screen, the breakfast's calories → first class → first food: the gram ruler pop-up. */
    private SecondFoodListActivity openBreakfastFood(EatActivity eat) {
        // The click goes to tvEnergy inside the 早餐 row, not to the row itself; a click on the row
        // opens the day detail instead, as the first test shows.
        row((ViewGroup) eat.findViewById(R.id.rv), "早餐").findViewById(R.id.tvEnergy).performClick();
        FirstFoodListActivity first = follow(eat, FirstFoodListActivity.class);
        row((ViewGroup) first.findViewById(R.id.rv), "谷薯类").performClick();
        SecondFoodListActivity second = follow(first, SecondFoodListActivity.class);
        // Tapping the food leaves the second list open with the gram ruler pop-up showing, which
        // callers reach through popup().
        row((ViewGroup) second.findViewById(R.id.rv), "米饭").performClick();
        return second;
    }

    private static View popup() {
        // The most recent PopupWindow the application has seen; assertNotNull makes a click that
        // opened no pop-up fail here.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(pop);
        return pop.getContentView();
    }

    @Test
    public void aFoodAddedToAMealShowsInTheMealTheTotalsTheDayDetailAndTheHistory() throws Exception {
        AppTestSupport.login("13800000031", "abc123");
        // Same yyyy-MM-dd form that the history rows and tvDate show, so the strings compare
        // directly.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        EatActivity eat = Robolectric.buildActivity(EatActivity.class).setup().get();
        AppTestSupport.settle();
        SecondFoodListActivity second = openBreakfastFood(eat);
        popup().findViewById(R.id.btSave).performClick();   // the ruler's 100 g
        AppTestSupport.settle();
        // A saved food shows 保存成功 and closes the food list.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());

        // the results go back the way the screens were opened
        shadowOf(eat).receiveResult(new Intent(eat, FirstFoodListActivity.class), Activity.RESULT_OK, null);
        AppTestSupport.settle();
        // With 100 g of 米饭 the meal shows 116.0千卡 and its three nutrients, and the 热量 cell of the
        // gw grid shows the same 116 without decimals, beside its 标准1800克 standard.
        View breakfast = row((ViewGroup) eat.findViewById(R.id.rv), "早餐");
        assertEquals("116.0千卡", ((TextView) breakfast.findViewById(R.id.tvEnergy)).getText().toString());
        assertEquals("蛋白质2.6g碳水化合物25.9g脂肪0.3g", ((TextView) breakfast.findViewById(R.id.tvContact)).getText().toString());
        View kcal = row((ViewGroup) eat.findViewById(R.id.gw), "热量");
        assertEquals("116", ((TextView) kcal.findViewById(R.id.tvValue)).getText().toString());
        assertEquals("标准1800克", ((TextView) kcal.findViewById(R.id.tvAver)).getText().toString());

        // A click on the breakfast row itself opens the day detail, where the saved food has a row
        // of its own.
        breakfast.performClick();
        DayEatDetailActivity detail = follow(eat, DayEatDetailActivity.class);
        row((ViewGroup) detail.findViewById(R.id.rv), "米饭");

        // tvRight opens the history, whose row for today carries the same calorie text as the
        // meal.
        eat.findViewById(R.id.tvRight).performClick();
        EatHisActivity his = follow(eat, EatHisActivity.class);
        View day = row((ViewGroup) his.findViewById(R.id.rv), today);
        assertTrue(has(day, "116.0千卡"));
        // Picking a day finishes the history with a result; its code and Intent are passed on
        // unchanged to the diet screen, which then shows that date and the title 今日饮食记录.
        day.performClick();
        assertTrue(his.isFinishing());
        shadowOf(eat).receiveResult(new Intent(eat, EatHisActivity.class), shadowOf(his).getResultCode(),
                shadowOf(his).getResultIntent());
        AppTestSupport.settle();
        assertEquals(today, ((TextView) eat.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("今日饮食记录", ((TextView) eat.findViewById(R.id.tvRecord)).getText().toString());
    }

    @Test
    public void noGramsOnTheRulerIsRefusedAndNothingIsSaved() throws Exception {
        // The token is kept so the server can be asked directly afterwards whether anything was
        // stored.
        String token = AppTestSupport.login("13800000032", "abc123");
        EatActivity eat = Robolectric.buildActivity(EatActivity.class).setup().get();
        AppTestSupport.settle();
        SecondFoodListActivity second = openBreakfastFood(eat);
        View pop = popup();
        View ruler = pop.findViewById(R.id.horizontalScale);
        TextView grams = (TextView) pop.findViewById(R.id.tvWeight);
        // drag the ruler far right of its start (below 0 g), let go; it settles at 0 g
        long t = SystemClock.uptimeMillis();
        // All three events share one time stamp; x moves from 0 to 5000 at a fixed y of 10, a drag
        // far enough right to put the scale under 0 g.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5000, 10, 0));
        draw(ruler);
        assertEquals("100", grams.getText().toString());   // a negative scale is not taken
        // Releasing lets the ruler settle, and once the scroller has run, the scale rests at 0 g.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5000, 10, 0));
        draw(ruler);
        assertEquals("0", grams.getText().toString());
        // Saving 0 g is turned down with 请输入食用量, and the food list stays open.
        pop.findViewById(R.id.btSave).performClick();
        AppTestSupport.settle();
        assertEquals("请输入食用量", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Asks the server for today's detail; zc, the key the third test uses for breakfast, must
        // hold no entry.
        JSONObject day = new JSONObject(Backend.get().call("FoodListdatail", "token", token, "day", today));
        assertEquals(0, day.getJSONArray("zc").length());
    }

    @Test
    public void aDayWhoseAnswerLacksAMealShowsThatMealEmpty() throws Exception {
        AppTestSupport.login("13800000033", "abc123");
        EatActivity eat = Robolectric.buildActivity(EatActivity.class).setup().get();
        AppTestSupport.settle();
        // The first answer fills breakfast from zc with 116 kcal; the second has no zc and must
        // clear the row rather than keep the first answer's values.
        eat.onSuccess(new JSONObject("{\"ret\":0,\"zc\":[{\"caloric\":116,\"protein\":2.6,\"carbohydrate\":25.9,"
                + "\"fattiness\":0.3}]}"), 100, false);
        eat.onSuccess(new JSONObject("{\"ret\":0}"), 100, false);   // another day, no breakfast key
        AppTestSupport.settle();
        View breakfast = row((ViewGroup) eat.findViewById(R.id.rv), "早餐");
        // An absent meal shows 0.0千卡 and whole zeros for the nutrients, unlike a saved meal's
        // decimals.
        assertEquals("0.0千卡", ((TextView) breakfast.findViewById(R.id.tvEnergy)).getText().toString());
        assertEquals("蛋白质0g碳水化合物0g脂肪0g", ((TextView) breakfast.findViewById(R.id.tvContact)).getText().toString());
    }

    private static void draw(View v) {
        // Twenty 50 ms steps, about one second of SystemClock time, followed by a final
        // computeScroll to take the end position.
        for (int i = 0; i < 20; i++) {   // let the ruler's scroller run to its end
            v.computeScroll();
            SystemClock.sleep(50);
        }
        v.computeScroll();
        // Drawn last onto a bitmap of at least 1×1, since Bitmap.createBitmap rejects a zero size
        // and the view may not be laid out; callers read tvWeight right after this draw.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }
}
