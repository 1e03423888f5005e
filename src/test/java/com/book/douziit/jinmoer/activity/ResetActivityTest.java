/*
 * Runs the forgot-password flow from the login screen through code entry and a new password, then
 * checks that only the new password logs in. The account is registered directly on the backend,
 * and the code is taken from the backend rather than from a message. Login screens are driven with
 * helpers shared from LoginActivityTest.
 */
package com.book.douziit.jinmoer.activity;

import static com.book.douziit.jinmoer.activity.LoginActivityTest.click;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.logIn;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.next;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.startedName;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Forgot password, Login -> ResetActivity (code) -> NewPwdActivity -> Login. */
@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {
    private static final String PHONE = "13700137000";

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    @Test
    public void aResetPasswordLogsInAndTheOldOneIsRefused() {
        Backend backend = AppTestSupport.server();
        // Registered on the backend, not through the app, so only the reset flow is under test.
        backend.call("Reg", "phone", PHONE, "password", "old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForget);
        ResetActivity reset = next(login, ResetActivity.class);
        type(reset, R.id.etPhone, PHONE);
        // Tapping tvTime asks the backend to send a code for the typed phone; lastCode reads that
        // code back.
        click(reset, R.id.tvTime);
        type(reset, R.id.etMa, backend.lastCode(PHONE));
        click(reset, R.id.btNext);
        NewPwdActivity newPwd = next(reset, NewPwdActivity.class);
        type(newPwd, R.id.etPwd, "new456");
        click(newPwd, R.id.btNext);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After the success toast the flow returns to LoginActivity.
        next(newPwd, LoginActivity.class);

        login = logIn(PHONE, "old123");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The refused login starts no screen.
        assertNull(startedName(login));
        login = logIn(PHONE, "new456");
        assertEquals(MainActivity.class.getName(), startedName(login));
    }
}
