package com.book.douziit.jinmoer.bean;

/**
 * 一天四个时段的用药情况：0 无，1 已用，2 未用
 */
public class UseMiddleStatu {
    public String day;
    public int 早餐;
    public int 午餐;
    public int 晚餐;
    public int 睡前;
}
