/*
 * Starts and stops the LogcatHelper singleton for the test application, then expects exactly one
 * file ending in .log in the folder it writes to.
 */
package com.lidroid.xutils.util;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogcatHelperTest {

    @Test
    public void startedAndStoppedItWritesItsFileIntoTheLogFolder() {
        LogcatHelper helper = LogcatHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.start();
        helper.stop();

        // The expected folder depends on the storage state: a named folder under external storage
        // when it is mounted, otherwise one under the app's files directory.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "Dortano")
                : new File(RuntimeEnvironment.getApplication().getFilesDir(), "miniGPS");
        String[] files = dir.list();
        assertEquals(1, files.length);
        assertEquals(true, files[0].endsWith(".log"));
    }
}
