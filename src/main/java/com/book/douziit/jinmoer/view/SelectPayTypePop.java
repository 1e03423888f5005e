/*
 * Bottom popup with three choice rows and a cancel row. showSelectPop builds the PopupWindow and
 * wires the clicks, and show() dims the activity window and displays it, so show() needs
 * showSelectPop to have run first. Picking a row dismisses the popup and passes the row's text and
 * its index 0, 1 or 2 to the listener. The dismiss listener sets window alpha back to 1, whichever
 * way the popup closes.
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

/**
 * 咨询方式选择弹窗：showSelectPop 建好弹窗，show() 弹出；回调 (名称, 0 图文 / 1 电话 / 2 视频)
 */
public class SelectPayTypePop {
    /**
     * The activity window's own attributes object; show() sets its alpha to 0.5 and dismissal sets
     * it back to 1.
     */
    private WindowManager.LayoutParams layoutParams;
    private View popView;
    private PopupWindow peoType;
    private Activity context;

    public interface TextListener {
        void getShowText(String keyValue, int type);
    }

    public void showSelectPop(final Activity context, final TextListener mTextListener) {
        this.context = context;
        layoutParams = context.getWindow().getAttributes();
        popView = LayoutInflater.from(context).inflate(R.layout.select_pay_type_pop, null);
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set here, together with setOutsideTouchable below, so touches outside
        // the popup dismiss it.
        peoType.setBackgroundDrawable(new BitmapDrawable());
        peoType.setAnimationStyle(R.style.MyPopwindow_anim_style);
        peoType.update();
        peoType.setOutsideTouchable(true);
        peoType.setFocusable(true);
        peoType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 alpha from show(); this runs for row clicks, cancel and outside
                // touches alike.
                layoutParams.alpha = 1f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        int[] ids = {R.id.tv1, R.id.tv2, R.id.tv3};
        for (int i = 0; i < ids.length; i++) {
            // type is the row's position in ids: tv1 gives 0, tv2 gives 1, tv3 gives 2.
            final int type = i;
            final TextView tv = (TextView) popView.findViewById(ids[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs; the listener gets the row's
                    // visible text, not a fixed code.
                    peoType.dismiss();
                    if (mTextListener != null) {
                        mTextListener.getShowText(tv.getText().toString(), type);
                    }
                }
            });
        }
        popView.findViewById(R.id.tvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peoType.dismiss();
            }
        });
    }

    public void show() {
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Full width at the bottom of the screen, horizontally centred.
        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
