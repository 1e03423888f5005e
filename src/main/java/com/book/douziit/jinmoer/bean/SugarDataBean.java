/*
 * One day of blood sugar readings. LinesUtilsSuger plots the eight slots in field order and treats
 * 0 as not measured.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 一天的血糖：空腹、早餐后、午餐前、午餐后、晚餐前、晚餐后、睡前、凌晨
 */
public class SugarDataBean {
    public String day;
    public double kf;
    public double zch;
    public double wq;
    public double wh;
    public double wcq;
    public double wch;
    public double sq;
    public double lc;
}
