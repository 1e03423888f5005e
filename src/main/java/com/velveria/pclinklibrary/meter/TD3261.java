/*
 * Talks to a meter over a shared connection. Each public method builds request frames with
 * MeterCmdService, exchanges them through mConnection.sendAndReceive and hands the replies back to
 * MeterCmdService for parsing. Reading one stored record takes two round trips for the same index
 * and user, and the record is built from both replies together. Changing the pressure unit is a
 * read-modify-write: it reads the current settings, edits one bit of that reply and sends the
 * edited array back in a write frame.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.StorageNumberAndNewestIndexRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

public class TD3261 extends AbstractMeter {

    public TD3261(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUsers) {
        super(connectionWay, meterUsers);
    }

    public TD3261(AbstractConnection connectionWay, PCLinkLibraryEnum.MeterUsers meterUser,
                  int txOneByteDelayInMillis, int txCommandDelayInMillis, int rxTimeoutInMillis, int retryTimes) {
        super(connectionWay, meterUser, txOneByteDelayInMillis, txCommandDelayInMillis, rxTimeoutInMillis, retryTimes);
    }

    @Override
    public AbstractRecord getStorageDataRecord(int indexOrderByTimeLatest0, PCLinkLibraryEnum.User user) throws MethodCanNotBeInvokedException {
        // Runs before any frame is built, so its check happens ahead of all traffic for this call.
        checkUserType(user);
        int[] tx25Cmd = MeterCmdService.createTx25Cmd(indexOrderByTimeLatest0, user);
        int[] rx25Cmd = mConnection.sendAndReceive(tx25Cmd);
        // The 25 exchange completes before the 26 frame is built; both frames use the same index
        // and user.
        int[] tx26Cmd = MeterCmdService.createTx26Cmd(indexOrderByTimeLatest0, user);
        int[] rx26Cmd = mConnection.sendAndReceive(tx26Cmd);
        // Both replies go to one parser, which returns either a glucose or a pressure record
        // depending on what it decodes for this user.
        return MeterCmdService.parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(user, rx25Cmd, rx26Cmd);
    }

    @Override
    public StorageNumberAndNewestIndexRecord getStorageNumberAndNewestIndex(PCLinkLibraryEnum.User user) {
        int[] tx2BCmd = MeterCmdService.createTx2BCmd(user);
        int[] rx2BCmd = mConnection.sendAndReceive(tx2BCmd);
        // Passing false here, where TD4255 passes true, is the only difference between the two
        // versions of this query.
        return MeterCmdService.parseRx2BCmd(user, rx2BCmd, false);
    }

    @Override
    public boolean setBPUnit(boolean isKpa) {
        int[] tx21Cmds = MeterCmdService.createTx21Cmds();
        int[] rx21Cmds = mConnection.sendAndReceive(tx21Cmds);
        boolean flag21 = MeterCmdService.parseRx21Cmds(rx21Cmds);
        // The reply is edited and written back only when it parsed successfully; otherwise nothing
        // is written and false is returned.
        if (flag21) {
            //mmHg 和 kpa 设置
            if (isKpa) {
                // Sets bit 2 (value 4) of element 2 and leaves the other bits as the meter
                // reported them; for example, 0x10 becomes 0x14.
                rx21Cmds[2] |= 4;
            } else {
                // 0xfb clears only bit 2; for example, 0x14 becomes 0x10. The mask also keeps the
                // value within 8 bits.
                rx21Cmds[2] &= 0xfb;
            }
            // The edited reply array itself, not a new one, is the input for the write frame.
            int[] tx31Cmd = MeterCmdService.createTx31Cmd(rx21Cmds);
            int[] rx31Cmds = mConnection.sendAndReceive(tx31Cmd);
            return MeterCmdService.parseRx31Cmds(rx31Cmds);
        }
        return false;
    }
}
