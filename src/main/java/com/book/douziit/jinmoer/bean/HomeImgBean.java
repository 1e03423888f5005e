/*
 * Banner entry holding an image address and its linkurl.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 广告图
 */
public class HomeImgBean {
    public String img;
    public String linkurl;
}
