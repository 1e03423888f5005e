/*
 * Drives a pulse oximeter the same way TD8002 does: each method builds a frame with
 * MeterCmdService, exchanges it through mConnection and parses the reply into a record. A stored
 * reading takes two round trips, 25 then 26, for the same index and user, and both replies go into
 * one SpO2 parse. The one difference from TD8002 is that getStorageDataRecord calls checkUserType
 * before any frame is sent.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SpO2DeviceStatusRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

public class TD8201 extends AbstractMeter {
    public TD8201(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUsers) {
        super(connectionWay, meterUsers);
    }

    public TD8201(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUser,
                  int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
        super(connectionWay, meterUser, txOneByteDelayInMillis, txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
    }

    @Override
    public MaskOrFirmwareVersionWithDateRecord getMaskOrFirmwareVersion() {
        int[] tx29Cmd = MeterCmdService.createSpO2MeterTx29Cmd();
        int[] rx29Cmd = mConnection.sendAndReceive(tx29Cmd);
        // The reply to the SpO2-specific 29 frame becomes a record holding mask version, firmware
        // version and a date.
        return MeterCmdService.parseRx29Cmd(rx29Cmd);
    }

    public SpO2DeviceStatusRecord getSpO2DeviceStatusRecord(){
        int[] tx21Cmd = MeterCmdService.createTx21Cmd();
        int[] rx21Cmd = mConnection.sendAndReceive(tx21Cmd);
        // The status reply becomes a record holding a global flag and a status code.
        return MeterCmdService.parseRx21Cmd(rx21Cmd);
    }

    @Override
    public AbstractRecord getStorageDataRecord(int indexOrderByTimeLatest0, PCLinkLibraryEnum.User user) throws MethodCanNotBeInvokedException {
        // Runs ahead of both exchanges, so its check comes before any traffic for this call.
        checkUserType(user);
        int[] tx25Cmd = MeterCmdService.createTx25Cmd(indexOrderByTimeLatest0,user);
        int[] rx25Cmd = mConnection.sendAndReceive(tx25Cmd);
        int[] tx26Cmd = MeterCmdService.createTx26Cmd(indexOrderByTimeLatest0,user);
        int[] rx26Cmd = mConnection.sendAndReceive(tx26Cmd);
        // The 25 and 26 replies are parsed together into one reading.
        return MeterCmdService.parseRx25CmdAndRx26CmdToSpO2Rec(user,rx25Cmd,rx26Cmd);
    }

    @Override
    public void turnOffMeterOrBluetooth(int deviceIndex) {
        // deviceIndex is not used here. send replaces sendAndReceive, so no reply is read.
        int[] tx50Cmd = MeterCmdService.createTx50Cmd();
        mConnection.send(tx50Cmd);
    }
}
