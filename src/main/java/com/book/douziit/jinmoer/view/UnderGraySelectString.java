/*
 * Shows a bottom-anchored wheel picker over a plain list of strings and returns the chosen text
 * and index to a listener. The longest string decides the wheel width, and the list size sets the
 * visible rows and the starting selection. Views and window params are static, so setItems acts on
 * the wheel from the most recent showSelectPop call. The confirm view reports and dismisses, the
 * cancel view only dismisses, and dismissal restores the host window's opacity.
 */
package com.book.douziit.jinmoer.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.datepick.StringWheelAdapter;
import com.book.douziit.jinmoer.view.datepick.WheelView;

import java.util.ArrayList;

public class UnderGraySelectString {
    private static WindowManager.LayoutParams layoutParams;
    private static WheelView hourType;
    private static View popView;
    private static PopupWindow peoType;

    public static void showSelectPop(final NetWorkActivity context,ArrayList<String> str, final TextListener mTextListener) {
     int length=0;
        // Measures the longest entry in characters; an empty list leaves length at 0 and the
        // narrow width.
        for (int i = 0; i < str.size(); i++) {
            if(str.get(i).length()>length){
                length=str.get(i).length();
            }
        }


        layoutParams = context.getWindow().getAttributes();
        popView = LayoutInflater.from(context).inflate(R.layout.pickhealth_pop, null);
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        peoType.setBackgroundDrawable(new BitmapDrawable());
        peoType.setAnimationStyle(R.style.MyPopwindow_anim_style);
        peoType.update();
        peoType.setOutsideTouchable(true);
        peoType.setFocusable(true);

        hourType = (WheelView) popView.findViewById(R.id.hour);
        ViewGroup.LayoutParams p=hourType.getLayoutParams();
        // A longest entry of 8 or more characters gives screen width minus 30dp, otherwise 150dp.
        if(length>=8){
            p.width= ConsTants.screenW-Utils.dip2px(context,30);
        }else {
            p.width= Utils.dip2px(context,150);
        }


        hourType.setAdapter(new StringWheelAdapter(str));

        // For 5 or more entries the wheel starts in the middle: 9 entries select index 4, and 10
        // select index 5. With 0 or 1 entries no branch runs.
        if (str.size() >= 5) {
            hourType.setVisibleItems(5);
            hourType.setCurrentItem(str.size()/2);
        } else if (str.size() == 2) {
            hourType.setVisibleItems(str.size()+1);
            hourType.setCurrentItem(1);
        } else if (str.size() == 3) {
            hourType.setVisibleItems(str.size());
            hourType.setCurrentItem(1);
        } else if (str.size() == 4) {
            hourType.setVisibleItems(str.size()+1);
            hourType.setCurrentItem(2);
        }

        peoType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

        });

        TextView tv01 = (TextView) popView.findViewById(R.id.tv01);
        TextView tv02 = (TextView) popView.findViewById(R.id.tv02);
        // The cancel view closes without calling the listener.
        tv01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                peoType.dismiss();

            }
        });

        tv02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTextListener != null) {
                    // Reports the current text together with its index in str.
                    mTextListener.getShowText(hourType.getCurrtText(),hourType.getCurrentItem());
                }
                peoType.dismiss();

            }
        });

        // Dims the activity while shown; onDismiss sets alpha back to 1.
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


    }


    public interface TextListener {
        void getShowText(String showText,int position);
    }

    /**
     * Moves the wheel to index 36 whatever items is, and needs showSelectPop to have run first so
     * that hourType is set.
     */
    public static void setItems(int items){
        hourType.setCurrentItem(36);
    }

}
