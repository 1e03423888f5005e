/*
 * Shows a bottom-anchored popup with three choices over a dimmed activity window and reports the
 * chosen one through a callback. intitPop inflates the layout, wires each button, lowers the
 * window alpha to 0.5 and then shows the popup, and the dismiss listener puts the alpha back to 1.
 * Both static fields hold only the latest popup and window attributes, so each call replaces those
 * of the previous one.
 */
package com.book.douziit.jinmoer.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;

public class CamerPopWindow {
    /**
     * The activity's window attributes, changed in place and set back on the window both before
     * showing and on dismiss.
     */
    private static WindowManager.LayoutParams layoutParams;
    private static PopupWindow mPopView;
    public static void intitPop(final NetWorkActivity context, final DoThings mDoThings) {
        layoutParams = context.getWindow().getAttributes();
        View viewShare = LayoutInflater.from(context).inflate(R.layout.change_head_photo, null);
        mPopView = new PopupWindow(viewShare, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
        // Closing by a button or by an outside touch ends here, so the window brightness is
        // restored in one place.
        mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        // A background plus focusability lets the popup take focus, so the back key and touches
        // outside it dismiss it.
        mPopView.setBackgroundDrawable(new BitmapDrawable());
        mPopView.setFocusable(true);
        viewShare.findViewById(R.id.open_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDoThings != null) {
                    // Code 2 is sent for the open_photo button and 1 for open_album, while cancel
                    // sends nothing.
                    mDoThings.dothing(2);
                }
                mPopView.dismiss();
            }
        });
        viewShare.findViewById(R.id.open_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDoThings != null) {
                    mDoThings.dothing(1);
                }
                mPopView.dismiss();
            }
        });
        viewShare.findViewById(R.id.cancle_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopView.dismiss();
            }
        });
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPopView.showAtLocation(viewShare, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    public static interface DoThings {
        void dothing(int type);
    }
}
