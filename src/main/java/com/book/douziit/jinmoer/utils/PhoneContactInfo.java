/*
 * Mutable holder for one phone contact: name, number, initial letter, photo bitmap, an int type,
 * and a flag set when the name is really the number. name, phone and photo have getters and
 * setters; the other three fields only have setters.
 */
package com.book.douziit.jinmoer.utils;

import android.graphics.Bitmap;

/**
 * 手机通讯录里的一个联系人
 */
public class PhoneContactInfo {
    private String name;
    private String phone;
    private String initialLetter;
    private Bitmap photo;
    private int type;
    // 没有名字、用号码代替时为 true
    private boolean nameIsPhone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNameIsPhone(boolean nameIsPhone) {
        this.nameIsPhone = nameIsPhone;
    }
}
