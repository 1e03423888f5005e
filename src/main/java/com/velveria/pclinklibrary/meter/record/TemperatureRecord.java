/*
 * Holds one thermometer reading built by MeterCmdService from a 0x25 time frame and a 0x26 value
 * frame. The raw frames are passed to AbstractRecord, and the getters return only what the
 * constructor received.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.Date;
import java.util.List;

/** A thermometer's stored reading, in degrees Celsius. */
public class TemperatureRecord extends AbstractRecord {
    private Date mMeasureTime;
    private PCLinkLibraryEnum.User mUser;
    /**
     * The parser divides the frame's two-byte value by 10, for example 365 becomes 36.5. The 1035
     * variant divides by 100, so 3650 also becomes 36.5.
     */
    private double mTemperature;

    public TemperatureRecord(List<int[]> rawRxCmdList, Date measureTime, PCLinkLibraryEnum.User user, double temperature) {
        super(rawRxCmdList);
        mMeasureTime = measureTime;
        mUser = user;
        mTemperature = temperature;
    }

    public Date getMeasureTime() {
        return mMeasureTime;
    }

    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }

    public double getTemperature() {
        return mTemperature;
    }
}
