/*
 * A glucose meter variant that reuses GeneralBgmMeter and adds two things. One method sends a BA
 * frame. The other is a count-and-newest-index query whose 2B reply is parsed with the flag set to
 * true.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

public class TD4255 extends GeneralBgmMeter {
    public TD4255(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUsers) {
        super(connectionWay, meterUsers);
    }

    public TD4255(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUser,
                  int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
        super(connectionWay, meterUser, txOneByteDelayInMillis, txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
    }

    /**
     * Sends the BA frame and drops the reply, so callers learn nothing about the outcome.
     */
    public void sendBACommand() {
        int[] txBACmds = MeterCmdService.createTxBACmd();
        mConnection.sendAndReceive(txBACmds);
    }

    @Override
    public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex(PCLinkLibraryEnum.User user) {
        int[] tx2BCmd = MeterCmdService.createTx2BCmd(user);
        int[] rx2BCmd = mConnection.sendAndReceive(tx2BCmd);
        // Passes true where TD3261 passes false; that is the only difference between the two
        // versions of this query.
        return MeterCmdService.parseRx2BCmd(user, rx2BCmd,true);
    }
}
