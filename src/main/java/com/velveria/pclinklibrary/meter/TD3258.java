package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MeterCmdWrongException;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.DeviceModelRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * 血糖量錶實體類別，內容包含量錶命令與操作流程
 */
public class TD3258 extends AbstractMeter {

    /**
     * 將連線方式、量錶使用者角色類型、抽象類別的連線物件與量錶使用者角色物件作初始化
     *
     * @param connection 抽象類別的連線物件
     * @param meterUser  量錶使用者角色物件
     */
    public TD3258(AbstractConnection connection,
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
    public TD3258(AbstractConnection connection,
                  PCLinkLibraryEnum.MeterUsers meterUser,
                  int txOneByteMilliSec,
                  int txCmdMilliSec,
                  int rxTimeoutMilliSec,
                  int txCmdReSendNumberLimit) {
        super(connection, meterUser, txOneByteMilliSec, txCmdMilliSec,
                rxTimeoutMilliSec, txCmdReSendNumberLimit);
    }

    /**
     * 取得血糖量錶的設備型號資訊，回傳資料型別為 DeviceModelRecord
     *
     * @return 血糖量錶的設備型號資訊
     */
    @Override
    public DeviceModelRecord getDeviceModel() {

        DeviceModelRecord deviceModelRecord = null;
        int[] rx22Cmd;

        try {
            rx22Cmd = mConnection.sendAndReceive(
                    MeterCmdService.createTx22Cmd(PCLinkLibraryEnum.CmdType.ProjectCode));
            deviceModelRecord = MeterCmdService.parseRx22Cmd(rx22Cmd);
        } catch (MeterCmdWrongException ex) {
        }

        return deviceModelRecord;
    }

    /**
     * 讀取量錶指定儲存資料流水號與使用者角色的紀錄值
     * <p>
     * 參數 user 可在連線方式為 FC16R2BNetConnection 與 BTConnection 時使用，
     * 而在 USBConnection 與 UARTConnection 此參數沒有作用，則填入 null 數值，供作為不影響程式編譯用。
     * </p>
     *
     * @param index 量錶儲存資料流水號，此數值越大代表越是舊資料
     * @param user  量錶使用者角色，此參數提供給有使用者角色的量錶能夠區分身分而外顯其資料，
     *              例如：美容儀，泛用血壓機等。
     * @return 回傳依據量錶儲存資料流水號與使用者角色的量錶儲存資料紀錄
     * @throws MethodCanNotBeInvokedException 連線方式為 FC16R2BNetConnection 與 BTConnection，
     *                                        方法將可正常執行，但連線方式為 USBConnection 與 UARTConnection，
     *                                        會拋出錯誤說明資訊
     * @throws RuntimeException               傳入連線物件為空，或是該量錶使用者的角色類別無法為此方法作正常執行
     */
    @Override
    public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user)
            throws MethodCanNotBeInvokedException {

        AbstractRecord bloodGlucoseRecord;
        int[] rx25Cmd;
        int[] rx26Cmd;

        checkUserType(user);

        rx25Cmd = mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, user));
        rx26Cmd = mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, user));
        bloodGlucoseRecord = MeterCmdService.parseRx25CmdAndRx26CmdToBloodGlucoseRecOrBloodPressureRec(
                user, rx25Cmd, rx26Cmd);

        return bloodGlucoseRecord;
    }


}
