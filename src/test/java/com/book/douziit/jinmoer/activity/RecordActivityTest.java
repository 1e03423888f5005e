/*
 * Drives the voice-memo screen reached from the home screen's ll_gengduo entry: a typed memo is
 * saved, a held-button recording is saved with text, the typed memo is deleted, and a cancelled
 * hold is checked. Touches are raw MotionEvents sent to the hold button. The recorder's file is
 * written by the test at the path AudioManager2 reports, and the backend's RemarkHistory is
 * queried directly to count memos and check the uploaded voice field.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.ScreenWalk;
import com.book.douziit.jinmoer.view.AudioManager2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import server.Backend;

/** Voice memos, from home's 更多: a typed memo, a spoken one (uploaded), the list, a delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    /**
     * Each event has down time and event time both set to now, position (1, 1) and no meta state;
     * only the action differs.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    private static JSONArray memos(String token) throws Exception {
        // The 2000–2100 range covers every memo whatever today's date is.
        return new JSONObject(Backend.get().call("RemarkHistory", "token", token, "from", "2000-01-01",
                "to", "2100-01-01")).getJSONArray("results");
    }

    @Test
    public void homeRecordsATypedAndASpokenMemoListsAndDeletesThem() throws Exception {
        String token = AppTestSupport.login("13800000222", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        main.findViewById(R.id.ll_gengduo).performClick();
        RecordActivity record = ScreenWalk.follow(main, RecordActivity.class);
        EditText et = record.findViewById(R.id.etContent);

        et.setText("今天有点头晕");
        record.findViewById(R.id.btSave).performClick();
        AppTestSupport.settle();
        String shown = ScreenWalk.texts(record.findViewById(R.id.rv));
        assertTrue(shown.contains("今天有点头晕"));

        // hold to speak: the recorder writes its file while held (written here: the shadow records nothing)
        View button = record.findViewById(R.id.tvButton);
        touch(button, MotionEvent.ACTION_DOWN);
        // The file path AudioManager2 holds for this hold; the test writes bytes there itself.
        String path = AudioManager2.getInstance(Environment.getExternalStorageDirectory() + "/jinmoer_audios/")
                .getCurrentFilePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n0123456789".getBytes("UTF-8"));
        }
        // The button is held just over one second of real time before the lift.
        Thread.sleep(1100);
        touch(button, MotionEvent.ACTION_UP);
        // tvTime showing after the lift marks a recording kept for saving.
        assertEquals(View.VISIBLE, record.findViewById(R.id.tvTime).getVisibility());
        et.setText("语音备注");
        record.findViewById(R.id.btSave).performClick();
        AppTestSupport.settle();
        assertEquals("备注记录成功", ShadowToast.getTextOfLatestToast());
        JSONArray all = memos(token);
        // Both memos exist, and index 1 is the spoken one, so the history comes back in save
        // order.
        assertEquals(2, all.length());
        JSONObject spoken = all.getJSONObject(1);
        assertEquals("语音备注", spoken.getString("content"));
        // A non-empty voice field means the audio file reached the server with the memo.
        assertFalse(spoken.getString("voice").isEmpty());

        // Tapping the typed memo's row asks for confirmation, and tvOk in that dialog deletes it.
        ScreenWalk.click(record.findViewById(R.id.rv), "今天有点头晕");
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tvOk).performClick();
        AppTestSupport.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, memos(token).length());
        assertFalse(ScreenWalk.texts(record.findViewById(R.id.rv)).contains("今天有点头晕"));

        // a hold taken over by the screen (cancelled, not lifted) ends the recording too
        touch(button, MotionEvent.ACTION_DOWN);
        // Pressing the button shows the recording dialog, which the cancel must hide.
        Dialog recording = ShadowDialog.getLatestDialog();
        assertTrue(recording.isShowing());
        touch(button, MotionEvent.ACTION_CANCEL);
        assertFalse(recording.isShowing());
        // The button label returns to its idle text after the cancel.
        assertEquals("按住 说话", ((android.widget.TextView) button).getText().toString());
    }
}
