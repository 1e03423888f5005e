/*
 * Holds the mask version, firmware version and a date decoded from a version reply, along with the
 * raw frames. TD8002 and TD8201 get it from parseRx29Cmd after a 29 exchange, and no field changes
 * after construction.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.Date;
import java.util.List;

public class MaskOrFirmwareVersionWithDateRecord extends AbstractRecord {
    private int mMaskVersion;
    private int mFirmwareVersion;
    private Date mCreateDate;

    public MaskOrFirmwareVersionWithDateRecord(List<int[]> rawRxCmdList, int maskVersion, int firmwareVersion, Date createDate) {
        super(rawRxCmdList);
        mMaskVersion = maskVersion;
        mFirmwareVersion = firmwareVersion;
        mCreateDate = createDate;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public int getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public int getMaskVersion() {
        return mMaskVersion;
    }
}
