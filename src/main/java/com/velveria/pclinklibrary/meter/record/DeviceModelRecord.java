/*
 * Holds the project code, revision number and meter-user setting decoded from a model query,
 * together with the raw frames; all three values are set once in the constructor.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.List;

public class DeviceModelRecord extends AbstractRecord {
    private String mProjectCode;
    private String mRevisionNo;
    /**
     * Typed as MeterUsers, unlike the per-reading User kept by the measurement records.
     */
    private PCLinkLibraryEnum.MeterUsers mUser;

    public DeviceModelRecord(List<int[]> rawRxCmdList, String projectCode, String revisionNo, PCLinkLibraryEnum.MeterUsers user) {
        super(rawRxCmdList);
        mProjectCode = projectCode;
        mRevisionNo = revisionNo;
        mUser = user;
    }

    public String getProjectCode() {
        return mProjectCode;
    }

    public String getRevisionNo() {
        return mRevisionNo;
    }

    public PCLinkLibraryEnum.MeterUsers getUser() {
        return mUser;
    }
}
