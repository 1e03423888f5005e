/*
 * One food eaten on a given day with its four double nutrient amounts. It is Serializable so it
 * can go into extras.
 */
package com.book.douziit.jinmoer.bean;

import java.io.Serializable;

/**
 * 一天里吃的一种食物
 */
public class OneDayFoodBean implements Serializable {
    public String fname;
    public double caloric;
    public double protein;
    public double carbohydrate;
    public double fattiness;
}
