/*
 * Checks that the contacts screen opened from the fourth tab lists the phone's contacts under
 * pinyin initials. The nested provider answers the phone-number query with four fixed rows and
 * records the thread that asked. The test logs in, registers that provider under the contacts
 * authority and grants the permissions. It then switches tabs and follows the click to
 * ContactActivity. It compares the joined texts of the index layout, expects the row with no
 * number to be left out and the tips view to be hidden, and checks that the query ran off the main
 * thread.
 */
package com.book.douziit.jinmoer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.RadioButton;

import com.book.douziit.jinmoer.AppTestSupport;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.ScreenWalk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/** The phone's contacts (a contacts provider registered for the test), listed A–Z by pinyin. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /** The phone's contacts: the rows PhoneContactsUtil asks the contacts provider for. */
    public static class Contacts extends ContentProvider {
        /**
         * Written by query on whatever thread the screen uses and read by the test thread, hence
         * volatile; static so the test can read it without holding the provider instance.
         */
        static volatile Thread askedOn;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Fails the test if the screen queries any table other than phone data.
            assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, uri);
            askedOn = Thread.currentThread();
            // The cursor takes the caller's projection, and each row below supplies four values in
            // order, so the screen must ask for exactly four columns; MatrixCursor.addRow throws
            // IllegalArgumentException when the counts differ.
            MatrixCursor c = new MatrixCursor(projection);
            // Numbers come with dashes, with +86 and spaces, plain, and null; the expected list
            // shows them reduced to eleven digits, e.g. "+86 139 0000 0002" becomes 13900000002.
            Object[][] rows = {{"张三", "138-0000-0001", 0L, 1L}, {"李四", "+86 139 0000 0002", 0L, 2L},
                    {"Amy", "13700000003", 0L, 3L}, {"没有号码", null, 0L, 4L}};
            for (Object[] r : rows) {
                c.addRow(r);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
    public void meOpensTheContactsIndexedByPinyin() throws Exception {
        AppTestSupport.login("13800000111", "123456");
        // Creating the provider under ContactsContract.AUTHORITY routes the resolver's queries for
        // contacts URIs to Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // Without READ_CONTACTS the screen would not reach the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.settle();
        ((RadioButton) main.findViewById(R.id.radio_button4)).setChecked(true);
        AppTestSupport.settle();
        main.findViewById(R.id.llContact).performClick();
        ContactActivity contacts = ScreenWalk.follow(main, ContactActivity.class);

        // Amy sorts under A, 李四 under L and 张三 under Z, and each header text comes before its
        // rows; startsWith allows further views after the last row.
        assertTrue(ScreenWalk.texts(contacts.findViewById(R.id.indexableLayout))
                .startsWith("A|Amy|13700000003|L|李四|13900000002|Z|张三|13800000001|"));
        assertNull(ScreenWalk.find(contacts, "没有号码"));
        assertTrue(contacts.findViewById(R.id.tvTips).getVisibility() != android.view.View.VISIBLE);
        // askedOn is set inside query, so a thread other than the main looper's shows the read
        // happened on a worker.
        assertNotSame(Looper.getMainLooper().getThread(), Contacts.askedOn);   // the screen did not wait on it
    }
}
