package com.book.douziit.jinmoer.dao;

public class StepBean {
    //请求人uid
    public String uid;

    //日期
    public String data;

    //手机传感器步能值
    public int phoneNum;

    //真实步数
    public int stepNum;

    //传感器步数的字符串形式，用作删除记录的条件
    public String stringStepNum;
}
