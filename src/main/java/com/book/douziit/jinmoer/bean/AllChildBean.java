/*
 * City level of the area tree: a name plus its list of AllChildBean1 districts.
 */
package com.book.douziit.jinmoer.bean;

import java.util.List;

/**
 * 地区（市）
 */
public class AllChildBean {
    public String areaName;
    public List<AllChildBean1> childs;
}
