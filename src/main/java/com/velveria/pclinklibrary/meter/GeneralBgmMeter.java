/*
 * Reads one stored glucose measurement by asking the meter for a record's time frame (0x25) and
 * value frame (0x26) at the same index and user. Both frames are then handed to the same
 * MeterCmdService parser that the combined glucose and pressure meter uses.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * 泛用血糖量錶 (blood glucose meter); the record is a BloodGlucoseRecord.
 */
public class GeneralBgmMeter extends AbstractMeter {

    /**
     * This constructor leaves the connection's byte delay, command delay, receive timeout and
     * retry count as they already are.
     */
    public GeneralBgmMeter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUser) {
        super(connection, meterUser);
    }

    public GeneralBgmMeter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUser,
                           int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
        super(connection, meterUser, txOneByteDelayInMillis, txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
    }

    @Override
    public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user) throws MethodCanNotBeInvokedException {
        // With no connection or no user, or with a user number beyond the meter's user count, this
        // throws before any frame goes out.
        checkUserType(user);
        int[] rx25Cmd = mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, user));
        int[] rx26Cmd = mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, user));
        // This parser also checks bit 7 of the hour byte, so a frame flagged as blood pressure
        // still becomes a BloodPressureRecord even on this meter class.
        return MeterCmdService.parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(user, rx25Cmd, rx26Cmd);
    }
}
