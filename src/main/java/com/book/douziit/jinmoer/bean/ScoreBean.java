/*
 * Points ledger entry: rule name, amount, balance and time, all strings.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 积分明细
 */
public class ScoreBean {
    public String rulename;
    public String amount;
    public String balance;
    public String gentime;
}
