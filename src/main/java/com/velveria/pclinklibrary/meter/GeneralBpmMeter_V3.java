/*
 * Reads one stored blood-pressure record from a V3 Bluetooth blood-pressure meter. Both
 * constructors only forward to AbstractMeter. getStorageDataRecord sends two request commands for
 * the same index and user over the inherited connection. It then hands both replies together to
 * the V3 blood-pressure parser in MeterCmdService.
 */
package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * 此類別為藍芽血壓計V3專用，非衛教血壓計實體類別所繼承的類別，泛用血壓計不能用此種方式呼叫
 */
public class GeneralBpmMeter_V3 extends AbstractMeter {

    /**
     * 將連線方式、量錶使用者角色類型、抽象類別的連線物件與量錶使用者角色物件作初始化
     *
     * @param connection 抽象類別的連線物件
     * @param meterUser  量錶使用者角色物件
     */
    public GeneralBpmMeter_V3(
            AbstractConnection connection,
            PCLinkLibraryEnum.MeterUsers meterUser) {
        super(connection, meterUser);
    }

    /**
     * 將連線方式、量錶使用者角色類型、抽象類別的連線物件與量錶使用者角色物件作初始化，
     * 並由於某些設備需要調整 UART 時序，再給予其他與時間間區相關之初始值
     *
     * @param connection             抽象類別的連線物件
     * @param meterUser              量錶使用者角色物件
     * @param txOneByteMilliSec      設定測量命令傳輸，兩個位元組之間的時間間隔
     * @param txCmdMilliSec          設定測量命令傳輸後的判斷時間
     * @param rxTimeoutMilliSec      設定接收來自量錶回覆命令之逾時時間
     * @param txCmdReSendNumberLimit 設定在接收逾時後再發送給量錶測量命令之次數上限
     */
    public GeneralBpmMeter_V3(AbstractConnection connection,
                              PCLinkLibraryEnum.MeterUsers meterUser,
                              int txOneByteMilliSec,
                              int txCmdMilliSec,
                              int rxTimeoutMilliSec,
                              int txCmdReSendNumberLimit) {
        // The four timing values are passed unchanged to AbstractMeter, which applies them to the
        // command exchange.
        super(connection, meterUser, txOneByteMilliSec, txCmdMilliSec,
                rxTimeoutMilliSec, txCmdReSendNumberLimit);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user)
            throws MethodCanNotBeInvokedException {

        // The user check runs before anything is sent, so a user that fails it causes no traffic
        // to the meter.
        checkUserType(user);

        int[] rx25Cmd;
        int[] rx26Cmd;
        AbstractRecord bpRecord;

        // The 25 and 26 requests use the same index and user and are sent in this order. The
        // parser combines both replies into one record, so both must describe the same stored
        // entry.
        rx25Cmd = mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, user));
        rx26Cmd = mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, user));
        bpRecord = MeterCmdService.parseRx25CmdAndRx26CmdToBloodPressureRec_V3(user, rx25Cmd, rx26Cmd);

        return bpRecord;
    }
}
