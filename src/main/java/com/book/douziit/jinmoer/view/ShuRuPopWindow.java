/*
 * Shows, straight away, a popup with a title and one text field. The same name is used as the
 * title and in the field's hint. Confirm closes the popup and passes the trimmed input to the
 * callback; cancel or an outside touch just closes it. The window is dimmed while it is open and
 * set back to full alpha on any dismissal.
 */
package com.book.douziit.jinmoer.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;

/**
 * 输入弹窗：输入一行文字，确定后回调
 */
public class ShuRuPopWindow {
    /**
     * Static, so each call replaces the previous popup and attributes; only the latest popup is
     * reachable here.
     */
    private static WindowManager.LayoutParams layoutParams;
    private static PopupWindow peoType;

    public interface MyInterface {
        void dotings(String text);
    }

    public static void show(final Activity context, final MyInterface myInterface, String name) {
        layoutParams = context.getWindow().getAttributes();
        View popView = LayoutInflater.from(context).inflate(R.layout.shuru_pop, null);
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        peoType.setBackgroundDrawable(new BitmapDrawable());
        peoType.setAnimationStyle(R.style.MyPopwindow_anim_style);
        peoType.update();
        peoType.setOutsideTouchable(true);
        peoType.setFocusable(true);
        // Resize mode lets the window make room for the soft keyboard while typing.
        peoType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        peoType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sets alpha back after the dimming done just before showing.
                layoutParams.alpha = 1f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        ((TextView) popView.findViewById(R.id.tvTitle)).setText(name);
        final EditText etContent = (EditText) popView.findViewById(R.id.etContent);
        etContent.setHint("请输入" + name);
        popView.findViewById(R.id.tv01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peoType.dismiss();
            }
        });
        popView.findViewById(R.id.tv02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peoType.dismiss();
                if (myInterface != null) {
                    // Input is trimmed, so only spaces gives an empty string; the callback is
                    // still called.
                    myInterface.dotings(etContent.getText().toString().trim());
                }
            }
        });

        // Dims the activity behind the popup; the dismiss listener above sets this back.
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Full width at the bottom, horizontally centred, shown as soon as show returns.
        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
