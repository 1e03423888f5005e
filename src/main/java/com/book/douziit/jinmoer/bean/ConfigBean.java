/*
 * Key/value constant entry. It is Serializable, so it can travel in Intent extras, and select
 * holds whether the item is chosen on screen.
 */
package com.book.douziit.jinmoer.bean;

import java.io.Serializable;

/**
 * 常量项（ListConstant），也用作页面上的 键/值 行与可选项
 */
public class ConfigBean implements Serializable {
    public int id;
    public String key;
    public String value;
    public String description;
    public String picture;
    public boolean select;
}
