/*
 * Reads one stored blood pressure measurement by fetching the record's time frame (0x25) and value
 * frame (0x26) for one index and user. The frames are always decoded as a pressure reading,
 * whatever flags the meter set.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * 泛用血壓量錶 (blood pressure meter); the record is a BloodPressureRecord.
 */
public class GeneralBpmMeter extends AbstractMeter {

    public GeneralBpmMeter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUser,
                           int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
        // The superclass sets the timing values on the connection unless the connection is null.
        super(connection, meterUser, txOneByteDelayInMillis, txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
    }

    @Override
    public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user) throws MethodCanNotBeInvokedException {
        // This rejects a missing connection, a missing user, or a user number above the meter's
        // user count before anything is sent.
        checkUserType(user);
        int[] rx25Cmd = mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, user));
        int[] rx26Cmd = mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, user));
        // Unlike the combined parser, this one ignores the record-type bit. It always reads
        // systolic from [2], mean from [3], diastolic from [4] and pulse from [5] of the value
        // frame.
        return MeterCmdService.parseRx25CmdAndRx26CmdToBloodPressureRec(user, rx25Cmd, rx26Cmd);
    }
}
