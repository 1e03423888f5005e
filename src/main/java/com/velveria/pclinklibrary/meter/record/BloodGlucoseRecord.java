/*
 * Holds one decoded glucose reading together with its raw frames. The constructor sets the glucose
 * value, code number, two type fields and ambient value. HCT, HB and ketone start at zero and
 * change only through their setters, which are called after construction. Every other field is
 * fixed once built.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

public class BloodGlucoseRecord extends AbstractRecord {
    private Date mMeasureTime;
    private PCLinkLibraryEnum.User mUser;
    private boolean mTransmitted;
    private int mGlucoseValue;
    private double mHCT;
    private double mHB;
    private double mKetone;
    private int mCodeNo;
    private PCLinkLibraryEnum.BloodGlucoseType mType;
    private PCLinkLibraryEnum.BloodGlucoseType mType2;
    private int mAmbientValue;

    public BloodGlucoseRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user, boolean transmitted, int glucoseValue, int codeNo, PCLinkLibraryEnum.BloodGlucoseType type,PCLinkLibraryEnum.BloodGlucoseType type2,int ambientValue) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mTransmitted = transmitted;
        mGlucoseValue = glucoseValue;
        // The three extra values default to 0, so a reading without them still returns a number
        // from its getter. A decoder that has them must call the setters afterward.
        mHCT = 0;
        mHB = 0.0d;
        mKetone = 0.0d;
        mCodeNo = codeNo;
        mType = type;
        mType2 = type2;
        mAmbientValue = ambientValue;
    }

    public int getAmbientValue() {
        return mAmbientValue;
    }

    public int getCodeNo() {
        return mCodeNo;
    }

    public int getGlucoseValue() {
        return mGlucoseValue;
    }

    public double getHCT() {
        return mHCT;
    }

    public double getHB() {
        return mHB;
    }

    public double getKetone() {
        return mKetone;
    }

    public Date getMeasureTime() {
        return mMeasureTime;
    }

    public PCLinkLibraryEnum.BloodGlucoseType getType() {
        return mType;
    }

    public PCLinkLibraryEnum.BloodGlucoseType getType2() {
        return mType2;
    }

    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }

    public boolean isTransmitted() {
        return mTransmitted;
    }

    /**
     * One of the only three mutators in the class; every other field is set once in the
     * constructor.
     */
    public void setHCT(double HCT) {
        mHCT = HCT;
    }

    public void setHB(double HB) {
        mHB = HB;
    }

    public void setKetone(double ketone) {
        mKetone = ketone;
    }
}
