/*
 * Leaf of the area tree: one district with its id and name.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 地区（区县）
 */
public class AllChildBean1 {
    public String id;
    public String areaName;
}
