/*
 * Checks the add-picture screen end to end. A picture picked through the chooser is uploaded and
 * listed, its note is edited on IvDescActivity and sent back, and a picture with no readable file
 * path is refused. NoPathPictures is a content provider under its own authority that answers a
 * query with one row of nulls, so the screen finds no file. Results are fed into the activity with
 * ShadowActivity.receiveResult, and toasts and the list adapter are checked after each step.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.ScreenWalk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.Backend;

/** A picked picture, compressed and sent, then its note; an empty note is refused. */
@RunWith(RobolectricTestRunner.class)
public class AddPictureActivityTest {

    /** A picture source whose row gives no file path (its _data is null), as document providers answer. */
    public static class NoPathPictures extends ContentProvider {
        /**
         * The authority in this uri must match the name given to buildContentProvider, or the
         * resolver cannot reach this provider.
         */
        static final Uri PICTURE = Uri.parse("content://jinmoer.test.pictures/1");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has the caller's columns and a single row whose every value is null, so
            // reading any column, the file path included, yields null.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[projection.length]);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports a PNG type so the uri reads as an image; insert, delete and update do
            // nothing because the screen only reads.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        Backend.get().reset();
    }

    @Test
    public void aPickedPictureIsSentThenItsNoteAndAnEmptyNoteIsRefused() throws Exception {
        AppTestSupport.login("13800000444", "123456");
        AddPictureActivity add = Robolectric.buildActivity(AddPictureActivity.class).setup().get();
        // A real 40×30 PNG in the cache dir, so the screen has an actual image file to read and
        // compress.
        File png = new File(add.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        add.findViewById(R.id.llAdd).performClick();
        ShadowActivity shadow = shadowOf(add);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The chooser is started for a result with request code 1001; the answer below carries the
        // file uri back on that same request.
        assertEquals(1001, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppTestSupport.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        ListView lv = add.findViewById(R.id.lv);
        // Tapping the first listed picture opens its note editor on IvDescActivity.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        IvDescActivity desc = ScreenWalk.follow(add, IvDescActivity.class);
        desc.findViewById(R.id.tvRight).performClick();
        assertEquals("请先填写说明", ShadowToast.getTextOfLatestToast());
        assertFalse(desc.isFinishing());
        ((EditText) desc.findViewById(R.id.et1)).setText("餐后血糖化验单");
        desc.findViewById(R.id.tvRight).performClick();
        assertTrue(desc.isFinishing());
        // desc finished with a result. receiveResult matches the request that started
        // IvDescActivity by this intent and delivers desc's code and intent to add.
        shadow.receiveResult(new Intent(add, IvDescActivity.class), shadowOf(desc).getResultCode(),
                shadowOf(desc).getResultIntent());
        AppTestSupport.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ScreenWalk.texts(lv).contains("餐后血糖化验单"));

        // a picture whose file cannot be found is not sent (nor the last one again)
        Robolectric.buildContentProvider(NoPathPictures.class).create("jinmoer.test.pictures");
        add.findViewById(R.id.llAdd).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(NoPathPictures.PICTURE));
        AppTestSupport.settle();
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // One entry, the first picture's, shows the failed pick added nothing to the list.
        assertEquals(1, lv.getAdapter().getCount());
    }
}
