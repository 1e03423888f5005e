/*
 * Root of a three-level area tree: a province, then AllChildBean cities, then AllChildBean1
 * districts.
 */
package com.book.douziit.jinmoer.bean;

import java.util.List;

/**
 * 地区（省），GetArea 返回的 results
 */
public class AllCityBean {
    public String areaName;
    public List<AllChildBean> childs;
}
