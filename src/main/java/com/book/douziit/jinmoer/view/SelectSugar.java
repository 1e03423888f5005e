/*
 * Popup with one wheel of strings plus cancel and confirm buttons. showSelectPop builds the popup
 * and presets the wheel to the middle entry; show() dims the activity window and displays it, so
 * it must be called after showSelectPop. Confirm dismisses the popup and passes the selected text
 * and its index to the listener. Any dismissal sets window alpha back to 1.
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

/**
 * 血糖值选择弹窗：showSelectPop 只建好弹窗，show() 时才弹出；回调 (值, 位置)
 */
public class SelectSugar {
    /**
     * The activity window's attribute object, shared by show() (alpha 0.5) and the dismiss
     * listener (alpha 1).
     */
    private WindowManager.LayoutParams layoutParams;
    private WheelView wheelView;
    private View popView;
    private PopupWindow peoType;
    private Activity context;

    public interface TextListener {
        void getShowText(String showText, int position);
    }

    public void showSelectPop(final Activity context, ArrayList<String> str, final TextListener mTextListener) {
        this.context = context;
        layoutParams = context.getWindow().getAttributes();
        popView = LayoutInflater.from(context).inflate(R.layout.pickhealth_pop, null);
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touches enabled, tapping outside the popup closes it.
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

        wheelView = (WheelView) popView.findViewById(R.id.hour);
        // The caller's list is handed to the adapter as is, without a copy.
        wheelView.setAdapter(new StringWheelAdapter(str));
        wheelView.setVisibleItems(5);
        // Starts at the middle entry: 21 values select index 10, 20 values select index 10.
        wheelView.setCurrentItem(str.size() / 2);

        popView.findViewById(R.id.tv01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; the listener is not called.
                peoType.dismiss();
            }
        });
        popView.findViewById(R.id.tv02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the popup, then reports the shown text and its 0-based index in
                // str.
                peoType.dismiss();
                if (mTextListener != null) {
                    mTextListener.getShowText(wheelView.getCurrtText(), wheelView.getCurrentItem());
                }
            }
        });
    }

    public void show() {
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Displayed full width at the bottom, horizontally centred.
        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
