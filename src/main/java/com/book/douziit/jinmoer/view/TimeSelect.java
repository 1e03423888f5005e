/*
 * Shows a popup with hour and minute wheels preset to the current time and reports the pick as
 * "HH:mm". Each wheel lists zero-padded numbers whose index equals their value, so the current
 * hour and minute can be selected by index directly. Confirm closes the popup and calls the
 * listener; cancel or an outside touch only closes it. The window is dimmed while it is open, and
 * all state is static, so each call replaces the last popup.
 */
package com.book.douziit.jinmoer.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.view.datepick.StringWheelAdapter;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 时间选择弹窗：时、分两个滚轮，回调 "HH:mm"
 */
public class TimeSelect {
    private static WindowManager.LayoutParams layoutParams;
    private static PopupWindow peoType;
    private static View popView;

    public interface TextListener {
        public void getShowText(String text);
    }

    public static void showSelectPop(final Activity context, final TextListener mTextListener) {
        // Same popup with a default title.
        showSelectPop(context, "请选择时间", mTextListener);
    }

    public static void showSelectPop(final Activity context, String title, final TextListener mTextListener) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Attributes of the calling activity's window; dimmed below and restored when the popup
        // closes.
        layoutParams = context.getWindow().getAttributes();

        popView = LayoutInflater.from(context).inflate(R.layout.time_select_pop, null);
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        peoType.setBackgroundDrawable(new BitmapDrawable());
        peoType.setAnimationStyle(R.style.MyPopwindow_anim_style);
        peoType.update();
        peoType.setOutsideTouchable(true);
        // Focus and outside touches let taps outside or the back key close the popup.
        peoType.setFocusable(true);
        peoType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1.0f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        ((TextView) popView.findViewById(R.id.tvTitle)).setText(title);

        final WheelView hourView = (WheelView) popView.findViewById(R.id.hour);
        final WheelView minuteView = (WheelView) popView.findViewById(R.id.minute);
        // 24 entries "00".."23", so item index equals the hour and setCurrentItem(hour) selects
        // it.
        hourView.setAdapter(new StringWheelAdapter(numbers(24)));
        hourView.setCurrentItem(hour);
        // 60 entries "00".."59"; index equals the minute.
        minuteView.setAdapter(new StringWheelAdapter(numbers(60)));
        minuteView.setCurrentItem(minute);

        popView.findViewById(R.id.tv01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup.
                peoType.dismiss();
            }
        });
        popView.findViewById(R.id.tv02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peoType.dismiss();
                if (mTextListener != null) {
                    // Both wheels hold two-digit text, so hour 8 and minute 5 give "08:05".
                    mTextListener.getShowText(hourView.getCurrtText() + ":" + minuteView.getCurrtText());
                }
            }
        });

        // Dims the activity behind the popup; the dismiss listener sets alpha back to 1.
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Shown full width at the bottom, horizontally centred.
        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** "00" .. 两位数字 */
    private static ArrayList<String> numbers(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Values below 10 get a leading zero: 7 becomes "07", 12 stays "12".
            list.add(i < 10 ? "0" + i : "" + i);
        }
        return list;
    }
}
