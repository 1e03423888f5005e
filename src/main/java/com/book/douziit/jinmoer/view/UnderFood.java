/*
 * Shows a bottom-anchored popup with a description, a Glide-loaded image and a horizontal scale,
 * and reports the chosen whole number to a listener. Scrolling the scale rewrites the weight
 * label, and the save button parses that label back into an int for the listener before
 * dismissing. All views live in static fields, so each call replaces the references left by the
 * previous popup. The host window is dimmed to half opacity while the popup is open and restored
 * in the dismiss listener.
 */
package com.book.douziit.jinmoer.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.bumptech.glide.Glide;

public class UnderFood {
    private static WindowManager.LayoutParams layoutParams;
    private static View popView;
    private static PopupWindow peoType;
    private static Button btSave;
    private static HorizontalScaleScrollView3 scaleScrollView3;
    private static TextView tvWeight,tvDesc;
    private static ImageView ivTip;


    public static void showSelectPop(final NetWorkActivity context, final TextListener mTextListener, String desc, String picture) {

        layoutParams = context.getWindow().getAttributes();
        popView = LayoutInflater.from(context).inflate(R.layout.addpop, null);
        peoType = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background drawable lets outside touches and the back key close the popup on
        // Android versions that need one.
        peoType.setBackgroundDrawable(new BitmapDrawable());
        peoType.setAnimationStyle(R.style.MyPopwindow_anim_style);
        peoType.update();
        peoType.setOutsideTouchable(true);
        peoType.setFocusable(true);
        peoType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing, whether save, outside touch or back, ends here, so the
                // host window's full opacity is restored in one place.
                layoutParams.alpha = 1f;
                context.getWindow().setAttributes(layoutParams);
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

        });

        tvDesc=(TextView)popView.findViewById(R.id.tvDesc);
        tvDesc.setText(desc);
        tvWeight = (TextView) popView.findViewById(R.id.tvWeight);
        ivTip=(ImageView)popView.findViewById(R.id.ivTip);
        // Concatenating with "" turns a null picture into the text "null" rather than passing null
        // to Glide; the placeholder shows until the image loads.
        Glide.with(context).load(""+picture).asBitmap().fitCenter().placeholder(R.mipmap.aaaa).into(ivTip);

        btSave = (Button) popView.findViewById(R.id.btSave);
        scaleScrollView3 = (HorizontalScaleScrollView3) popView.findViewById(R.id.horizontalScale);
        scaleScrollView3.setValue(71);
        // The label is seeded apart from the scale position (71) and only follows the scale once
        // onScaleScroll fires.
        tvWeight.setText("100");
        scaleScrollView3.setOnScrollListener(new BaseScaleView.OnScrollListener() {

            @Override
            public void onScaleScroll(int scale) {
                // Negative positions are ignored, so the label keeps its last non-negative value.
                if (scale >= 0) {
                    tvWeight.setText(scale + "");
                }


            }
        });
        popView.findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mTextListener != null) {
                    String text = tvWeight.getText().toString();
                    // The label only ever holds "100" or a non-negative int written by the scroll
                    // callback, so parsing it yields that number.
                    int num=Integer.parseInt(text);
                    mTextListener.getShowText(num);
                }
                peoType.dismiss();
            }
        });

        // Dims the activity behind the popup; the dismiss listener resets alpha to 1.
        layoutParams.alpha = 0.5f;
        context.getWindow().setAttributes(layoutParams);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        peoType.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


    }


    public interface TextListener {
        void getShowText(int showText);
    }

}
