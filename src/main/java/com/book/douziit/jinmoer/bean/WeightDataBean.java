/*
 * Weight entry: a date plus weight, BMI and variation as doubles.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 体重记录
 */
public class WeightDataBean {
    public String day;
    public double weight;
    public double BMI;
    public double variation;
}
