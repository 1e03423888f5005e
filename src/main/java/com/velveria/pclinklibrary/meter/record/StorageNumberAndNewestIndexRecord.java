/*
 * Holds, for one user, a stored-record count and a newest index together with the raw frames.
 * TD3261 and TD4255 return it from parseRx2BCmd after a 2B exchange, and all values are fixed at
 * construction.
 */
package com.velveria.pclinklibrary.meter.record;

import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;

import java.util.List;

public class StorageNumberAndNewestIndexRecord extends AbstractRecord {

    private PCLinkLibraryEnum.User mUser;
    private int mStorageNumber;
    private int mNewestIndex;

    public StorageNumberAndNewestIndexRecord(List<int[]> rawRxCmdList,PCLinkLibraryEnum.User user, int storageNumber, int newestIndex) {
        super(rawRxCmdList);
        mUser = user;
        mStorageNumber = storageNumber;
        mNewestIndex = newestIndex;
    }

    public int getNewestIndex() {
        return mNewestIndex;
    }

    public int getStorageNumber() {
        return mStorageNumber;
    }

    public PCLinkLibraryEnum.User getUser() {
        return mUser;
    }
}
