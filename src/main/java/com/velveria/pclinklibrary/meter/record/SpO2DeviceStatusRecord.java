/*
 * Holds the global flag and status code decoded from an oximeter status reply. TD8002 and TD8201
 * build it through parseRx21Cmd after a 21 exchange, and both ints are fixed at construction.
 */
package com.velveria.pclinklibrary.meter.record;

import java.util.List;

public class SpO2DeviceStatusRecord extends AbstractRecord {
    private int mGlobalFlag;
    private int mStatusCode;

    public SpO2DeviceStatusRecord(List<int[]> rawRxCmdList, int globalFlag, int statusCode) {
        super(rawRxCmdList);
        mGlobalFlag = globalFlag;
        mStatusCode = statusCode;
    }

    public int getGlobalFlag() {
        return mGlobalFlag;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
