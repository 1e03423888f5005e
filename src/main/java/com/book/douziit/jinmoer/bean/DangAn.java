/*
 * One health-record row: an int img value, a name and a status text.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 健康档案的一行：图标、名称、状态
 */
public class DangAn {
    public int img;
    public String diab;
    public String statu;
}
