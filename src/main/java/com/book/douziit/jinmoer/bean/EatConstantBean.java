/*
 * One row type for two lists on the diet page. all is a double, while the nutrient value and aver
 * are ints.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 饮食页：营养素（key/value/aver）与餐次（img/statu/all/content）
 */
public class EatConstantBean {
    public String key;
    public int value;
    public int aver;
    public int img;
    public String statu;
    public double all;
    public String content;
}
