/*
 * A glucose meter variant that inherits everything from GeneralBgmMeter and adds only a method
 * that sends the BA frame. Both constructors pass their arguments straight to the parent.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

public class TD4283 extends GeneralBgmMeter {
    public TD4283(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUsers) {
        super(connectionWay, meterUsers);
    }

    public TD4283(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUser,
                  int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
        super(connectionWay, meterUser, txOneByteDelayInMillis, txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
    }

    /**
     * As in TD4255, the reply from sendAndReceive is ignored, so nothing about the outcome is
     * returned.
     */
    public void sendBACommand() {
        int[] txBACmds = MeterCmdService.createTxBACmd();
        mConnection.sendAndReceive(txBACmds);
    }
}
