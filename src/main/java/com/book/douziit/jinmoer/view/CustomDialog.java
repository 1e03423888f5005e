/*
 * A plain Dialog using the same style as the loading dialog; it sets no content of its own.
 */
package com.book.douziit.jinmoer.view;

import android.app.Dialog;
import android.content.Context;

import com.book.douziit.jinmoer.R;

/**
 * 页面基类持有的通用对话框，页面销毁时关闭
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }
}
