/*
 * Daily diet totals: a date string plus four double nutrient sums.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 饮食历史的一天
 */
public class HisFoodBean {
    public String day;
    public double caloric;
    public double protein;
    public double carbohydrate;
    public double fattiness;
}
