package com.book.douziit.jinmoer.bean;

import android.graphics.Bitmap;

/**
 * 通讯录联系人
 */
public class ContactBean {
    public String nickName;
    public String phone;
    public Bitmap bitmap;
}
