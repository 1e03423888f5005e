/*
 * Holds one oximeter reading (measure time, SpO2 value and pulse), set once in the constructor,
 * together with the raw reply frames it was decoded from.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.Date;
import java.util.List;

public class SpO2Record extends AbstractRecord {
    private Date mMeasureTime;
    private int mSpO2;
    private int mPulse;

    public SpO2Record(List<int[]> rawRxCmdList, Date measureTime, int spO2, int pulse) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mSpO2 = spO2;
        mPulse = pulse;
    }

    public Date getMeasureTime() {
        return mMeasureTime;
    }

    public int getPulse() {
        return mPulse;
    }

    public int getSpO2() {
        return mSpO2;
    }
}
