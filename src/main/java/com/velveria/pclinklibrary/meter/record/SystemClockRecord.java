/*
 * Holds the meter clock time decoded from a reply, set once in the constructor, together with the
 * raw frames it came from.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.Date;
import java.util.List;

public class SystemClockRecord extends AbstractRecord {
    private Date mSystemClockTime;

    public SystemClockRecord(List<int[]> rawRxCmdList, Date systemClockTime) {
        super(rawRxCmdList);
        mSystemClockTime = systemClockTime;
    }


    public Date getSystemClockTime() {
        return mSystemClockTime;
    }
}
