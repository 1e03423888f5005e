/*
 * Community section: id, title, photo and an int counts.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 社区栏目
 */
public class SqQuanBean {
    public String id;
    public String title;
    public String photo;
    public int counts;
}
