/*
 * Covers registration across Sign1, Sign2 and Sign3, and the refusal of a wrong verification code.
 * toSign2 carries a fresh LoginActivity through the phone step and requests the code, so each test
 * starts at code entry. The real code comes from the backend, and results are checked through
 * toasts, started screens and the app's SharedPreferences.
 */
package com.book.douziit.jinmoer.activity;

import static com.book.douziit.jinmoer.activity.LoginActivityTest.click;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.logIn;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.next;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.startedName;
import static com.book.douziit.jinmoer.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.ConsTants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Register, Login -> Sign1 (phone) -> Sign2 (code) -> Sign3 (password) -> Login. */
@RunWith(RobolectricTestRunner.class)
public class Sign1ActivityTest {
    /**
     * One phone for both tests; the backend reset after each test lets the second register it
     * again.
     */
    private static final String PHONE = "13900139000";

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    /** From the login screen to Sign2 with the code sent. */
    private static Sign2Activity toSign2(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvSign);
        Sign1Activity sign1 = next(login, Sign1Activity.class);
        type(sign1, R.id.etPhone, phone);
        click(sign1, R.id.btNext);
        Sign2Activity sign2 = next(sign1, Sign2Activity.class);
        // Requests the code, so lastCode(phone) is set when the helper returns.
        click(sign2, R.id.tvTime);
        return sign2;
    }

    @Test
    public void registerThroughTheThreeStepsThenLogIn() {
        Backend backend = AppTestSupport.server();
        Sign2Activity sign2 = toSign2(PHONE);
        String code = backend.lastCode(PHONE);
        assertNotNull(code);
        type(sign2, R.id.etMa, code);
        click(sign2, R.id.btNext);
        Sign3Activity sign3 = next(sign2, Sign3Activity.class);
        type(sign3, R.id.etPwd, "abc123");
        click(sign3, R.id.btNext);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Sign3 stores the phone in the app's preferences, and the login screen it opens shows
        // that phone.
        assertEquals(PHONE, ConsTants.initSp(sign3).getString("phone", ""));
        assertTrue(sign3.isFinishing());
        LoginActivity login = next(sign3, LoginActivity.class);
        assertEquals(PHONE, ((android.widget.EditText) login.findViewById(R.id.etPhone)).getText().toString());

        login = logIn(PHONE, "abc123");
        assertEquals(MainActivity.class.getName(), startedName(login));
        // A successful login saves the backend's own token for the phone.
        assertEquals(backend.tokenOf(PHONE), ConsTants.initSp(login).getString("token", ""));
    }

    @Test
    public void aWrongCodeIsRefused() {
        Backend backend = AppTestSupport.server();
        Sign2Activity sign2 = toSign2(PHONE);
        String code = backend.lastCode(PHONE);
        // Types a code sure to differ from the sent one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(sign2, R.id.etMa, code.equals("000000") ? "111111" : "000000");
        click(sign2, R.id.btNext);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // No screen follows the wrong code.
        assertNull(startedName(sign2));
    }
}
