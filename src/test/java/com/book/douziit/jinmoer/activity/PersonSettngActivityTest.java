/*
 * Walks a logged-in user through the "me" tab, where the header name, three personal-info picks
 * and a new nickname and gallery avatar are set and then checked against the backend. The private
 * helpers read Robolectric's latest PopupWindow and the laid-out RecyclerView rows, so pickers and
 * rows are driven as the screens draw them. Restarting MainActivity before re-reading proves the
 * values were loaded again rather than kept by the old screens. The shared Backend singleton is
 * reset after the test so its accounts do not reach other tests.
 */
package com.book.douziit.jinmoer.activity;

import static com.book.douziit.jinmoer.activity.LoginActivityTest.click;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.next;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.ImageCsActivity;
import com.book.douziit.jinmoer.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import server.Backend;

/** The "me" tab's header, PersonInfoActivity's rows, PersonSettngActivity's nickname and avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonSettngActivityTest {
    /**
     * Used for the login, the default display name "用户" + phone, and the closing login with the
     * unchanged password.
     */
    private static final String PHONE = "13600136000";

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    private static View popup() {
        // Pickers and the nickname editor show as PopupWindows, so the most recent one registered
        // on the application is the one on screen.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView();
    }

    /** Row `pos` of PersonInfoActivity, once the list is laid out (a frame later). */
    private static View rowView(PersonInfoActivity info, int pos) {
        RecyclerView lv = (RecyclerView) info.findViewById(R.id.lv);
        // Rows outside the viewport have no view holder, so the list is scrolled first and the
        // main looper is run 100 ms for the bind.
        lv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps row `pos` of PersonInfoActivity and confirms the picker's preselected choice. */
    private static void pick(PersonInfoActivity info, int pos) {
        rowView(info, pos).performClick();
        popup().findViewById(R.id.tv02).performClick();
        AppTestSupport.settle();
    }

    private static String row(PersonInfoActivity info, int pos) {
        return ((TextView) rowView(info, pos).findViewById(R.id.tvValue)).getText().toString();
    }

    /**
     * Returns the same MainActivity so the caller can pass it to next() and read the screen the
     * click started.
     */
    private static Activity me(ActivityController<MainActivity> main, int id) {
        main.get().findViewById(id).performClick();
        return main.get();
    }

    @Test
    public void theProfileIsShownEditedAndTheAvatarUploaded() throws Exception {
        String token = AppTestSupport.login(PHONE, "abc123");
        Backend backend = Backend.get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) main.get().findViewById(R.id.radio_button4)).setChecked(true);
        AppTestSupport.settle();
        assertEquals("用户" + PHONE, ((TextView) main.get().findViewById(R.id.tv_name)).getText().toString());

        // personal info: sex, user type, treatment; they come back when the screen is opened again
        PersonInfoActivity info = next(me(main, R.id.llInfo), PersonInfoActivity.class);
        // Rows 0, 2 and 7 are picked with their preselected values; rows 0 and 2 are later
        // expected as 女 and 家属, while row 7's value is read back instead of being fixed.
        pick(info, 0);
        pick(info, 2);
        pick(info, 7);
        String treatment = row(info, 7);
        // Stopping and restarting MainActivity, then building a fresh PersonInfoActivity, means
        // the rows must be filled from saved or server data.
        main.pause().stop().restart().resume();
        AppTestSupport.settle();
        info = next(me(main, R.id.llInfo), PersonInfoActivity.class);
        assertEquals("女", row(info, 0));
        assertEquals("家属", row(info, 2));
        assertEquals(treatment, row(info, 7));

        // settings: a new nickname and an avatar from the gallery
        PersonSettngActivity settings = next(me(main, R.id.rl_right), PersonSettngActivity.class);
        click(settings, R.id.ll2);
        ((EditText) popup().findViewById(R.id.etContent)).setText("小明");
        popup().findViewById(R.id.tv02).performClick();
        click(settings, R.id.ll1);
        // The backend's own PNG is copied into the cache directory under a .jpg name so the
        // gallery result points at a readable local file.
        File jpg = new File(settings.getCacheDir(), "head.jpg");
        try (InputStream in = new URL(backend.baseUrl() + "/img/head.png").openStream();
             FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(in.readAllBytes());
        }
        // The chooser started for a result is answered by hand with RESULT_OK and a file Uri, as a
        // gallery would reply.
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        AppTestSupport.settle();
        // A readable picture leads on to ImageCsActivity before the avatar is sent.
        assertEquals(ImageCsActivity.class.getName(), started(settings).getComponent().getClassName());
        // a picture whose file cannot be found: told so, the avatar already sent stays
        Robolectric.buildContentProvider(AddPictureActivityTest.NoPathPictures.class).create("jinmoer.test.pictures");
        click(settings, R.id.ll1);
        chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(AddPictureActivityTest.NoPathPictures.PICTURE));
        AppTestSupport.settle();
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // The failed pick starts no screen.
        assertNull(started(settings));
        click(settings, R.id.tvRight);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        // The profile is read straight from the backend with the login token, not from the app.
        JSONObject got = new JSONObject(backend.call("GetConstant", "token", token)).getJSONObject("info");
        assertEquals("小明", got.getString("nickname"));
        // The stored header URL must answer 200 with a non-empty body, so the avatar bytes were
        // uploaded and are served.
        HttpURLConnection head = (HttpURLConnection) new URL(got.getString("header")).openConnection();
        assertEquals(200, head.getResponseCode());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = head.getInputStream()) {
            in.transferTo(served);
        }
        assertTrue(served.size() > 0);
        main.pause().stop().restart().resume();
        AppTestSupport.settle();
        assertEquals("小明", ((TextView) main.get().findViewById(R.id.tv_name)).getText().toString());
        // saving the nickname left the password as it was
        assertEquals(0, new JSONObject(backend.call("Login", "phone", PHONE, "password", "abc123")).getInt("ret"));
    }
}
