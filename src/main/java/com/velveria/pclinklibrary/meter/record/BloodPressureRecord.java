/*
 * Holds one decoded blood-pressure reading with its raw frames. The first constructor takes every
 * flag explicitly and uses the same user for both user fields. The second derives the arrhythmia
 * flag from the IHB value, fixes transmitted and eve at false, and accepts a separate userNum.
 * After construction no field changes.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class BloodPressureRecord extends AbstractRecord {
    private Date mMeasureTime;
    private PCLinkLibraryEnum.User mUser;
    private int mSystolicValue;
    private int mDiastolicValue;
    private int mMapValue;
    private int mPulseValue;
    private boolean mArrhy;
    private boolean mTransmitted;
    private boolean mAvg;
    private boolean mEve;
    private PCLinkLibraryEnum.IHB mIHB;
    /**
     * Set to user by the first constructor, or to the separate userNum argument by the second.
     */
    private PCLinkLibraryEnum.User mUserNum;

    public BloodPressureRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user, int systolicValue, int diastolicValue, int mapValue, int pulseValue, boolean arrhy, boolean transmitted, boolean avg, boolean eve, PCLinkLibraryEnum.IHB IHB) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mSystolicValue = systolicValue;
        mDiastolicValue = diastolicValue;
        mMapValue = mapValue;
        mPulseValue = pulseValue;
        mArrhy = arrhy;
        mTransmitted = transmitted;
        mAvg = avg;
        mEve = eve;
        mIHB = IHB;
        // This constructor has no separate number argument, so both user fields hold the same
        // value.
        mUserNum = user;
    }

    public BloodPressureRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user, int systolicValue, int diastolicValue, int mapValue, int pulseValue, boolean avg, PCLinkLibraryEnum.IHB IHB, PCLinkLibraryEnum.User userNum) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mSystolicValue = systolicValue;
        mDiastolicValue = diastolicValue;
        mMapValue = mapValue;
        mPulseValue = pulseValue;
        // Derived, not passed in: true only when IHB is Detected, so any other value, or null,
        // gives false.
        mArrhy = IHB == PCLinkLibraryEnum.IHB.Detected;
        // This constructor has no transmitted or eve inputs, so both are fixed at false.
        mTransmitted = false;
        mAvg = avg;
        mEve = false;
        mIHB = IHB;
        mUserNum = userNum;
    }

    public int getDiastolicValue() {
        return mDiastolicValue;
    }

    public int getMapValue() {
        return mMapValue;
    }

    public Date getMeasureTime() {
        return mMeasureTime;
    }

    public int getPulseValue() {
        return mPulseValue;
    }

    public int getSystolicValue() {
        return mSystolicValue;
    }

    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }

    public boolean isArrhy() {
        return mArrhy;
    }

    public PCLinkLibraryEnum.IHB getIHB() {
        return mIHB;
    }

    public boolean isAvg() {
        return mAvg;
    }

    public boolean isEve() {
        return mEve;
    }

    public boolean isTransmitted() {
        return mTransmitted;
    }

    public PCLinkLibraryEnum.User getUserNum() {
        return mUserNum;
    }
}
