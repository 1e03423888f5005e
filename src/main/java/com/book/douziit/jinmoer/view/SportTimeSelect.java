/*
 * Builds and immediately shows a popup with a wheel of duration labels and cancel/confirm buttons.
 * Confirm passes only the digits of the selected label to the callback; cancel or an outside touch
 * just closes the popup. The window is dimmed while the popup is open and restored on any
 * dismissal. All state is static, so each call replaces the previous popup.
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

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.view.datepick.StringWheelAdapter;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动时长选择弹窗：滚轮显示 "5分钟" 等，回调选中项的分钟数
 */
public class SportTimeSelect {
    private static WindowManager.LayoutParams layoutParams;
    private static WheelView hourType;
    /**
     * Static fields are overwritten on each call; click handlers read them when clicked, so they
     * act on the most recent popup.
     */
    private static View popView;
    private static PopupWindow peoType;

    public interface TextListener {
        void getShowText(String showText);
    }

    public static void showSelectPop(final Activity context, List<String> str, final TextListener mTextListener) {
        layoutParams = context.getWindow().getAttributes();
        popView = LayoutInflater.from(context).inflate(R.layout.pickhealth_pop, null);
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        peoType.setBackgroundDrawable(new BitmapDrawable());
        peoType.setAnimationStyle(R.style.MyPopwindow_anim_style);
        peoType.update();
        peoType.setOutsideTouchable(true);
        peoType.setFocusable(true);
        peoType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        hourType = (WheelView) popView.findViewById(R.id.hour);
        // The wheel gets a copy of the list, so later changes to str do not affect it; no current
        // item is set, so the wheel starts at the adapter's default.
        hourType.setAdapter(new StringWheelAdapter(new ArrayList<>(str)));
        hourType.setVisibleItems(5);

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
                    // 只回传数字部分（分钟数），单位由显示处自己加
                    mTextListener.getShowText(hourType.getCurrtText().replaceAll("[^0-9]", ""));
                }
            }
        });

        // Dims the activity; the dismiss listener sets alpha back to 1.
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Shown at once, full width at the bottom.
        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
