/*
 * Drug entry: id, name, unit name and a min/max pair, all strings.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 药品
 */
public class MiddleListBean {
    public String id;
    public String name;
    public String unitname;
    public String maximummin;
    public String maximummax;
}
