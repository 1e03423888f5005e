package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * A meter reached over a connection: the commands every meter answers, and the stored record each kind reads its own way.
 */
public abstract class AbstractMeter {

    protected AbstractConnection mConnection;
    protected PCLinkLibraryEnum.MeterUsers mMeterUsers;

    public AbstractMeter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUsers) {
        mConnection = connection;
        mMeterUsers = meterUsers;
    }

    /**
     * Also sets the connection's timing: the gap between two bytes, the pause after a command, the receive timeout and
     * how many times a command is sent before giving up.
     */
    public AbstractMeter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUsers,
                         int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
        this(connection, meterUsers);
        if (connection != null) {
            connection.setTxOneByteDelayInMillis(txOneByteDelayInMillis);
            connection.setTxCommandDelayInMillis(txCommandDelayInMillis);
            connection.setRxTimeoutInMillis(rxTimeoutInMillis);
            connection.setRetryTimes(retryTimes);
        }
    }

    /** Throws when there is no connection, or when the meter keeps no records for this user. */
    protected void checkUserType(PCLinkLibraryEnum.User user) {
        if (mConnection == null) {
            throw new RuntimeException("no connection to the meter");
        }
        if (user == null) {
            throw new RuntimeException("no user given");
        }
        int userCount = mMeterUsers == null ? 1 : mMeterUsers.getUserCount();
        if (user.getValue() > userCount) {
            throw new RuntimeException("the meter keeps no records for " + user);
        }
    }

    /**
     * Reads a stored record; index 0 is the newest.
     */
    public abstract AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user) throws MethodCanNotBeInvokedException;

    /** Switches the meter (or its Bluetooth) off; the meter does not answer. */
    public void turnOffMeterOrBluetooth(int deviceIndex) {
        mConnection.send(MeterCmdService.createTx50Cmd(deviceIndex));
    }

    public MaskOrFirmwareVersionWithDateRecord getMaskOrFirmwareVersion() {
        int[] rx29Cmd = mConnection.sendAndReceive(MeterCmdService.createTx29Cmd());
        return MeterCmdService.parseRx29Cmd(rx29Cmd);
    }

    public DeviceModelRecord getDeviceModel() {
        int[] rx24Cmd = mConnection.sendAndReceive(MeterCmdService.createTx24Cmd());
        return MeterCmdService.parseRx24Cmd(rx24Cmd);
    }

    /** Clears the user's stored records; true when the meter confirms. */
    public boolean clearMeasureRecords(PCLinkLibraryEnum.User user) {
        checkUserType(user);
        int[] rx52Cmd = mConnection.sendAndReceive(MeterCmdService.createTx52Cmd(user));
        return MeterCmdService.parseRx52Cmd(rx52Cmd);
    }

    public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex(PCLinkLibraryEnum.User user) {
        checkUserType(user);
        int[] rx2BCmd = mConnection.sendAndReceive(MeterCmdService.createTx2BCmd(user));
        return MeterCmdService.parseRx2BCmd(user, rx2BCmd);
    }

    /** Only blood pressure meters that keep a unit setting can do this; others return false. */
    public boolean setBPUnit(boolean isKpa) {
        return false;
    }
}
