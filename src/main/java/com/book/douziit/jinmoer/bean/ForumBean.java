/*
 * Forum post with an int id and int good/bad counters; the other fields are strings.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 帖子
 */
public class ForumBean {
    public int id;
    public String title;
    public String author;
    public String cname;
    public String times;
    public String describe;
    public String photo;
    public int good;
    public int bad;
}
