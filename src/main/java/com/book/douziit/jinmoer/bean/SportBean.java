/*
 * Serializable record type shared by sport items, sport logs and memos. calories is its only
 * numeric field.
 */
package com.book.douziit.jinmoer.bean;

import java.io.Serializable;

/**
 * 运动项目 / 运动记录 / 备忘录
 */
public class SportBean implements Serializable {
    public String id;
    public String name;
    public String itemname;
    public String day;
    public String content;
    public String voice;
    public String sporttime;
    public double calories;
}
