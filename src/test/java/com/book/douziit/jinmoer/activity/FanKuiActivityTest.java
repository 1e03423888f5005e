/*
 * Walks the 我的 tab's entries in one test, each reached by clicking in MainActivity and following
 * the started intent. The feedback screen refuses an empty submit with a toast and stays open,
 * then finishes after a real one. The about screen opens the agreement and the intro, whose HTML
 * is read back through page. The recommend entry loads a URL on the backend. The recommended apps
 * list, built directly, opens the tapped app's page.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.book.douziit.jinmoer.AboutWeActivity;
import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.ScreenWalk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** From the 我的 tab, feedback (and an empty one refused), about with the agreement and the intro, apps. */
@RunWith(RobolectricTestRunner.class)
public class FanKuiActivityTest {

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    /**
     * Reads the HTML handed to loadDataWithBaseURL, which is how the agreement and intro screens
     * fill their WebView, rather than a loaded URL.
     */
    private static String page(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void meSendsFeedbackShowsAboutTheAgreementTheIntroAndTheApps() throws Exception {
        AppTestSupport.login("13800000333", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ((RadioButton) main.findViewById(R.id.radio_button4)).setChecked(true);
        AppTestSupport.settle();

        main.findViewById(R.id.llFk).performClick();
        FanKuiActivity fk = ScreenWalk.follow(main, FanKuiActivity.class);
        // Nothing typed yet, so this submit must be refused without finishing the screen.
        fk.findViewById(R.id.llSubmit).performClick();
        AppTestSupport.settle();
        assertEquals("请先输入您要反馈的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(fk.isFinishing());
        ((EditText) fk.findViewById(R.id.etContent)).setText("希望增加夜间模式");
        fk.findViewById(R.id.llSubmit).performClick();
        AppTestSupport.settle();
        assertEquals("已收到您的宝贵意见，我们会及时处理", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the feedback screen by itself.
        assertTrue(fk.isFinishing());

        // MainActivity stays usable after each follow because the test only reads the intents it
        // started; each follow consumes the next one.
        main.findViewById(R.id.llAboutUs).performClick();
        AboutWeActivity about = ScreenWalk.follow(main, AboutWeActivity.class);
        about.findViewById(R.id.ll1).performClick();
        assertTrue(page(ScreenWalk.follow(about, UserXyActivity.class)).contains("使用本软件即表示您同意本协议"));
        about.findViewById(R.id.ll2).performClick();
        assertTrue(page(ScreenWalk.follow(about, EaseIntroActivity.class)).contains("帮助糖尿病患者记录血糖"));

        // The recommend entry opens WebActivity with a URL, so the check uses getLastLoadedUrl
        // rather than page.
        main.findViewById(R.id.llTj).performClick();
        WebActivity web = ScreenWalk.follow(main, WebActivity.class);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl().startsWith(Backend.get().baseUrl()));

        // the recommended apps' own list (nothing in the app opens it): ListApp, a row opens its page
        TuiJianAppActivity apps = Robolectric.buildActivity(TuiJianAppActivity.class).setup().get();
        AppTestSupport.settle();
        assertNotNull(ScreenWalk.find(apps, "记录每天的饮食"));
        // The click finds the row showing this text inside the list, so it depends on the
        // backend's app list.
        ScreenWalk.click(apps.findViewById(R.id.rv), "记录每天的步数");
        WebActivity app = ScreenWalk.follow(apps, WebActivity.class);
        assertEquals(Backend.get().baseUrl() + "/page/app1.html",
                shadowOf((WebView) app.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
