/*
 * Serializable value object for one blood sugar reading: the measured value, a code byte, a
 * creation time, a record number, a history marker, a temperature and a unit. Each field is set
 * and read through plain accessors with no checks, so callers decide the ranges and units.
 */
package com.dortano.domain;

import java.io.Serializable;
import java.util.Date;

public class BloodSugarData implements Serializable {
    private float bloodSugarValue;
    private byte code;
    /**
     * setCreatTime stores the caller's Date reference, so later changes to that Date show up here.
     */
    private Date creatTime;
    private int dataNum;
    /**
     * A String rather than a boolean; the accessors allow any value, null included.
     */
    private String isHistory;
    private float temperature;
    private int unit;

    public float getBloodSugarValue() {
        return this.bloodSugarValue;
    }

    public byte getCode() {
        return this.code;
    }

    public Date getCreatTime() {
        return this.creatTime;
    }

    public int getDataNum() {
        return this.dataNum;
    }

    public String getIsHistory() {
        return this.isHistory;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public int getUnit() {
        return this.unit;
    }

    public void setBloodSugarValue(float bloodSugarValue) {
        this.bloodSugarValue = bloodSugarValue;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public void setDataNum(int dataNum) {
        this.dataNum = dataNum;
    }

    public void setIsHistory(String isHistory) {
        this.isHistory = isHistory;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
