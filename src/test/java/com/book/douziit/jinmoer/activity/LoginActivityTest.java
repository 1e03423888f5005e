/*
 * Drives logging in and out through the screens against the backend's accounts. Helpers type into
 * fields, click and settle, and read started intents with permission requests skipped, so next can
 * build the following screen from the real intent. One test logs in from the home screen's 登录
 * link, checks the stored login, then logs out through the settings dialog and checks it is
 * cleared. Others check that a wrong password shows the backend's message, that a short phone is
 * refused before any login, and that a failed request leaves no later loading dialog showing.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.ScreenWalk;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Log in on LoginActivity (from the home screen's 登录 link), log out on PersonSettngActivity; the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Eleven digits; the refusal test uses ten of them.
     */
    static final String PHONE = "13800138000";

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and lets the server's answer come back. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppTestSupport.settle();
    }

    /** The next screen of the app the activity started (permission requests passed over), or null. */
    static Intent started(Activity from) {
        // Each call consumes one intent; intents with no component, such as permission requests,
        // are skipped so the next app screen is returned, or null once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    static String startedName(Activity from) {
        Intent intent = started(from);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Starts the screen the activity went to, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps any extras the previous screen put in it.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.settle();
        return a;
    }

    /** Logs in through the screen; returns it. */
    static LoginActivity logIn(String phone, String pwd) {
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, pwd);
    }

    static LoginActivity logIn(LoginActivity a, String phone, String pwd) {
        type(a, R.id.etPhone, phone);
        type(a, R.id.etPwd, pwd);
        click(a, R.id.btLogin);
        return a;
    }

    @Test
    public void logInStoresTheLoginAndOpensMainThenLogOutClearsIt() {
        // The account is registered straight on the backend, so the test starts from an existing
        // user.
        AppTestSupport.server().call("Reg", "phone", PHONE, "password", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ScreenWalk.click(main.getWindow().getDecorView(), "登录");
        LoginActivity login = logIn(next(main, LoginActivity.class), PHONE, "abc123");
        SharedPreferences sp = ConsTants.initSp(login);
        assertTrue(sp.getBoolean("login", false));
        // The stored token must be the one the backend issued for this phone.
        assertEquals(Backend.get().tokenOf(PHONE), sp.getString("token", ""));
        assertEquals(PHONE, sp.getString("phone", ""));
        assertFalse(sp.contains("pwd"));   // the password is not kept on the phone
        assertEquals(MainActivity.class.getName(), startedName(login));
        assertTrue(login.isFinishing());

        PersonSettngActivity settings = Robolectric.buildActivity(PersonSettngActivity.class).setup().get();
        AppTestSupport.settle();
        click(settings, R.id.tvOut);
        // Logging out asks for confirmation first; tvOk confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        assertFalse(sp.getBoolean("login", true));
        // The default "x" makes this pass only if the token is kept as an empty string rather than
        // removed.
        assertEquals("", sp.getString("token", "x"));
        assertEquals(LoginActivity.class.getName(), startedName(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aWrongPasswordGetsTheServersMsgAndAShortPhoneIsRefusedOnScreen() {
        AppTestSupport.server().call("Reg", "phone", PHONE, "password", "abc123");
        LoginActivity login = logIn(PHONE, "abc124");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ConsTants.initSp(login).getBoolean("login", false));
        // Null means the failed login started no screen.
        assertNull(startedName(login));

        // Ten digits are refused on the screen; a null token afterwards shows neither attempt
        // logged the phone in.
        login = logIn("1380013800", "abc123");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.get().tokenOf(PHONE));
        assertNull(startedName(login));
    }

    @Test
    public void aFailedRequestDoesNotKeepTheNextLoadingDialogOpen() {
        AppTestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Request 7 gets a 404 from the backend and fails.
        login.sendConnection(Backend.get().baseUrl() + "/nowhere", 7);          // 404: fails
        AppTestSupport.settle();
        // The third argument shows the loading dialog, which must be closed once this request
        // answers even though the previous one failed.
        login.sendConnection(URLConnection.GetVersion, 8, true);                  // with the loading dialog
        AppTestSupport.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
