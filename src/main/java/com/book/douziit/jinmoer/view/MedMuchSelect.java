/*
 * Shows a popup at the bottom of the activity with a PickerView filled from a list, plus name and
 * unit labels, and dims the activity window while it is open. The window's alpha is set to 0.5
 * before showing and back to 1.0 in the dismiss listener, which runs however the popup closes.
 * tv01 only closes the popup. tv02 closes it and then passes the picker's current text to the
 * listener. All state lives in static fields, so each call replaces the previous popup's
 * references.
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

import java.util.Calendar;
import java.util.List;

public class MedMuchSelect {
    private static WindowManager.LayoutParams layoutParams;
    private static  PopupWindow peoType;
    private static PickerView pickerView;
    private static View popView;

    public interface TextListener{
        public void getShowText(String pickText);
    }

    public static void showSelectPop(final NetWorkActivity context,String name,String unit,List<String> arr, final TextListener mTextListener){

        Calendar c = Calendar.getInstance();
        int hour=c.get(Calendar.HOUR_OF_DAY);
        int minute=c.get(Calendar.MINUTE);
        // The window's own attribute object is kept in a static field, so the dismiss listener can
        // later restore alpha on that same object.
        layoutParams =context.getWindow().getAttributes();

        popView = LayoutInflater.from(context).inflate(R.layout.pickmed_pop, null);
        // The popup spans the full screen width and is as tall as its content.
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow弹出窗体可点击
        peoType.setBackgroundDrawable(new BitmapDrawable());
        //设置弹出动画
        peoType.setAnimationStyle(R.style.MyPopwindow_anim_style);
        peoType.update();
        peoType.setOutsideTouchable(true);
        //可以聚焦 使软键盘不上升
        peoType.setFocusable(true);
        // Dismissal by tv01, tv02 or an outside touch all come through here, so the dim is always
        // undone.
        peoType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //PopupWindow消失后，恢复其为原来的颜色
                layoutParams.alpha = 1.0f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        TextView tvName = (TextView) popView.findViewById(R.id.tvName);
        TextView tvUnit = (TextView) popView.findViewById(R.id.tvUnit);
        pickerView = (PickerView) popView.findViewById(R.id.pickview);
        // The list is passed straight to the picker.
        pickerView.setData(arr);

        tvName.setText(name);
        tvUnit.setText(unit);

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
                if (mTextListener!=null){
                    // pickerView is the static field, so it refers to the picker of the most
                    // recent popup.
                    mTextListener.getShowText(pickerView.getText());
                }

            }
        });

        //设置PopupWindow弹出窗体的背景
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Shown at the bottom centre with no offset.
        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }

}
