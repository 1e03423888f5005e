/*
 * Food category or food item. The four doubles hold nutrient amounts per 100 g.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 食物分类与食物（每 100 克的营养）
 */
public class FirstFoodBean {
    public String id;
    public String name;
    public String picture;
    public double caloric;
    public double protein;
    public double carbohydrate;
    public double fattiness;
}
