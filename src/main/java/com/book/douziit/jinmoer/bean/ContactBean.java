/*
 * Contact entry for the indexable list library. The library reads nickName as the index text and
 * stores the pinyin it computes in pinyin.
 */
package com.book.douziit.jinmoer.bean;

import android.graphics.Bitmap;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 通讯录联系人，按名字（拼音）排序索引
 */
public class ContactBean implements IndexableEntity {
    public String nickName;
    public String phone;
    public Bitmap bitmap;
    public String pinyin;

    @Override
    public String getFieldIndexBy() {
        return nickName;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Whatever the library passes here overwrites nickName, so the shown name and the indexed
        // field are always the same value.
        this.nickName = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
