/*
 * Shows a date picker that starts at today and passes the chosen date to a callback as zero-padded
 * yyyy-MM-dd; the same format method is used by DateView.
 */
package com.book.douziit.jinmoer.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择：从今天开始选，回调 yyyy-MM-dd
 */
public class DateView2 {

    public interface DoThings {
        void data(String time);
    }

    public static void showDialog(Activity context, final DoThings doThings) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // With a null callback the dialog still shows, but the choice is dropped.
                if (doThings != null) {
                    doThings.data(format(year, month, dayOfMonth));
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** month 从 0 开始 */
    static String format(int year, int month, int dayOfMonth) {
        // Locale.US keeps ASCII digits; month is 0-based, so (2000, 0, 5) becomes "2000-01-05".
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
    }
}
