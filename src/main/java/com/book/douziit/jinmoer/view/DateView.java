/*
 * Opens a date picker preset from the date already shown in a TextView and writes the chosen date
 * back into that TextView, using DateView2's yyyy-MM-dd formatter.
 */
package com.book.douziit.jinmoer.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期选择：选好的日期以 yyyy-MM-dd 写进 TextView（打开时显示 TextView 里的日期）
 */
public class DateView {

    public static void showDialog(Activity context, final TextView textView) {
        Calendar c = Calendar.getInstance();
        // Text in three dash-separated parts is read as year, month, day, with the month moved to
        // Calendar's 0-based form; any other text keeps today's date.
        String[] old = textView.getText().toString().split("-");
        if (old.length == 3) {
            try {
                c.set(Integer.parseInt(old[0].trim()), Integer.parseInt(old[1].trim()) - 1, Integer.parseInt(old[2].trim()));
            } catch (NumberFormatException e) {
                // If any part is not a number, the picker starts at today instead.
                c = Calendar.getInstance();
            }
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                textView.setText(DateView2.format(year, month, dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
