/*
 * Checks what MainActivity does on start. It shows the home tab, stores the values fetched from
 * the backend, and shows no update offer when the version is not newer. Each radio button shows
 * its fragment, checked by the shown helper that looks for the visible fragment in the content
 * container. A newer backend version brings an update dialog whose download still starts the
 * installer after the activity is destroyed. A release name given as a letter name still leads to
 * MyJobService being started.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.Fragment.HomeFragment;
import com.book.douziit.jinmoer.Fragment.JkkpFragment;
import com.book.douziit.jinmoer.Fragment.MeFragment;
import com.book.douziit.jinmoer.Fragment.WenDoctorFragment;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.shequ.FindFragment;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.step.MyJobService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    /**
     * Tabs are found by showing and hiding fragments in R.id.content, so the visible one is the
     * tab shown; null if every one is hidden.
     */
    private static Fragment shown(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startShowsHomeAndEachTabAndFetchesTheLimits() {
        AppTestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        assertTrue(shown(activity) instanceof HomeFragment);
        // The colon-joined string fetched from the backend on start is stored under "values".
        assertEquals("4.4:7.0:10.0", ConsTants.initSp(activity).getString("values", ""));
        // With the backend's default version there is no update dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The order ends on radio_button0 so that returning to the first tab must show
        // HomeFragment again.
        int[] tabs = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0};
        Class<?>[] fragments = {WenDoctorFragment.class, JkkpFragment.class, FindFragment.class, MeFragment.class,
                HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) activity.findViewById(tabs[i])).setChecked(true);
            AppTestSupport.settle();
            assertEquals(fragments[i], shown(activity).getClass());
        }
    }

    @Test
    public void aNewerVersionOnTheServerBringsTheUpdateOffer() {
        // Version 2 is set on the backend so start finds an update.
        AppTestSupport.server().setVersion(2, "2.0");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());

        // 更新版本, then the app is left while the package downloads: the download still ends in the installer
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the task posted by the tap runs, so the download has started but not finished when
        // the activity is torn down.
        shadowOf(Looper.getMainLooper()).runOneTask();   // the tap: the download starts
        main.pause().stop().destroy();
        AppTestSupport.settle();
        // The installer intent is still started through the destroyed activity once the download
        // ends.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void aPreviewReleaseNamedByLetterStartsTheStepJob() {
        AppTestSupport.server();
        ShadowBuild.setVersionRelease("Tiramisu");
        Robolectric.buildActivity(MainActivity.class).setup();
        boolean job = false;
        // Drains every started service; any one aimed at MyJobService sets job.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            job |= MyJobService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(job);
    }
}
