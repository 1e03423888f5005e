/*
 * News or message item in which every field, rcount included, is a string.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 资讯 / 消息
 */
public class HealthZsBean {
    public String id;
    public String title;
    public String brief;
    public String gentime;
    public String picture;
    public String content;
    public String rcount;
}
