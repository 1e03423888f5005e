/*
 * HbA1c reading: a date string and a double amount.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 糖化血红蛋白记录
 */
public class ThxhdbBean {
    public String day;
    public double amount;
}
