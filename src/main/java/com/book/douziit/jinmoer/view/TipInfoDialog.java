/*
 * Shows a centred confirmation dialog whose text is set through setContent. Tapping tvOk dismisses
 * it and then runs the DoSomeThings callback given to the constructor, while tvCancle only
 * dismisses it. The back key also closes it without running the callback, but touches outside do
 * not.
 */
package com.book.douziit.jinmoer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.ConsTants;

/**
 * 确认对话框：确定时执行 dothing() 并关闭，取消时只关闭
 */
public class TipInfoDialog extends Dialog implements View.OnClickListener {
    private TextView tvContent;
    private DoSomeThings doSomeThings;

    public TipInfoDialog(Context context, DoSomeThings doSomeThings) {
        super(context, R.style.CustomProgressDialog);
        this.doSomeThings = doSomeThings;
        setContentView(R.layout.dialog_tip_info);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is four fifths of ConsTants.screenW, multiplied before dividing, so 1080 gives
        // 864; while screenW is not yet positive the dialog wraps its content.
        window.setLayout(ConsTants.screenW > 0 ? ConsTants.screenW * 4 / 5 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        tvContent = (TextView) findViewById(R.id.tvContent);
        findViewById(R.id.tvOk).setOnClickListener(this);
        findViewById(R.id.tvCancle).setOnClickListener(this);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view, which here can only be tvCancle, falls to the plain dismiss.
        if (v.getId() == R.id.tvOk) {
            dismiss();
            if (doSomeThings != null) {
                doSomeThings.dothing();
            }
        } else {
            dismiss();
        }
    }

    public interface DoSomeThings {
        void dothing();
    }
}
