/*
 * Post comment: author, text, photo and time, all kept as strings.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 帖子评论
 */
public class DissBean {
    public String dauthor;
    public String dintro;
    public String dphoto;
    public String dtimes;
}
