/*
 * Loading dialog built from a fixed layout with an optional message row and a spinner image. The
 * spinner animation is started only when the dialog window gains focus. Touching outside does not
 * close it.
 */
package com.book.douziit.jinmoer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;

/**
 * 网络请求时的“载入中...”对话框
 */
public class CustomProgressDialog extends Dialog {
    private TextView tvMessage;
    private ImageView ivLoading;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_custom_progress);
        setCanceledOnTouchOutside(false);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        ivLoading = (ImageView) findViewById(R.id.ivLoading);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
        // A null or empty message hides the text row entirely instead of leaving a blank line.
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Drawable drawable = ivLoading.getDrawable();
        // Only an AnimationDrawable is started; any other drawable is shown as is, and losing
        // focus does not stop a running animation.
        if (hasFocus && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
