/*
 * Blood pressure entry with low and high kept as strings. The nested bean of the same type links a
 * second reading for the same day.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 血压记录，period 1 = 上午，2 = 下午；bean 为同一天的另一条
 */
public class BpBean {
    public String day;
    public int period;
    public String low;
    public String high;
    public BpBean bean;
}
