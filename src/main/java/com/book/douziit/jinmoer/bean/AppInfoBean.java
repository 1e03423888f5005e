/*
 * Plain holder for an app or text entry: name, intro, photo and the azurl field, all strings.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 推荐应用 / 说明文字（ListApp、GetInfo）
 */
public class AppInfoBean {
    public String name;
    public String intro;
    public String photo;
    public String azurl;
}
