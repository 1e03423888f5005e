/*
 * Medication reminder. plantype picks one of four daily slots, and hour and minute are kept as
 * strings.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 用药提醒，plantype 1-4 = 早餐/午餐/晚餐/睡前
 */
public class MedTipsBean {
    public String id;
    public int plantype;
    public String drugName;
    public String amount;
    public String unit;
    public String hour;
    public String minute;
}
