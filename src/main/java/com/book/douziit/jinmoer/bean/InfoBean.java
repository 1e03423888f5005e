/*
 * Profile data that Utils.getUserInfo builds with Gson from the cached info object, so the field
 * names must match that object's keys. It is Serializable so it can be passed between screens in
 * extras.
 */
package com.book.douziit.jinmoer.bean;

import java.io.Serializable;

/**
 * 个人信息（GetConstant 的 info）
 */
public class InfoBean implements Serializable {
    public String header;
    public String nickname;
    public String phone;
    public String birthday;
    public String confirmed;
    public int sex;
    public int usertype;
    public int stature;
    public double weight;
    public int activitylevel;
    public int treatment;
    public int abdominal;
    public int waistline;
    public String bp;
    public String bloodfat;
    public String cruorin;
    public int ifsmoke;
    public int medicalhistory;
}
