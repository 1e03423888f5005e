package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.MaskOrFirmwareVersionWithDateRecord;
import com.velveria.pclinklibrary.meter.record.SpO2DeviceStatusRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * 泛用血氧量錶實體
 */
public class GeneralSpO2Meter extends AbstractMeter {

    /**
     * 將連線方式、量錶使用者角色類型、抽象類別的連線物件與量錶使用者角色物件作初始化
     *
     * @param connection 抽象類別的連線物件
     * @param meterUser  量錶使用者角色物件
     */
    public GeneralSpO2Meter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUser) {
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
    public GeneralSpO2Meter(AbstractConnection connection,
                            PCLinkLibraryEnum.MeterUsers meterUser,
                            int txOneByteMilliSec,
                            int txCmdMilliSec,
                            int rxTimeoutMilliSec,
                            int txCmdReSendNumberLimit) {
        super(connection, meterUser, txOneByteMilliSec, txCmdMilliSec,
                rxTimeoutMilliSec, txCmdReSendNumberLimit);
    }

    /**
     * 對量錶發送關閉量錶或藍牙的命令
     *
     * @param clusterNumber 測量項目
     */
    @Override
    public void turnOffMeterOrBluetooth(int clusterNumber) {
        mConnection.send(MeterCmdService.createTx50Cmd());
    }

    /**
     * 從量錶讀取出版本日期之硬體口罩或韌體版本號碼
     *
     * @return 回傳其版本日期之硬體口罩或韌體版本號碼
     */
    @Override
    public MaskOrFirmwareVersionWithDateRecord getMaskOrFirmwareVersion() {

        int[] rx29Cmd;
        MaskOrFirmwareVersionWithDateRecord maskOrFirmwareVersionRec;

        rx29Cmd = mConnection.sendAndReceive(MeterCmdService.createSpO2MeterTx29Cmd());
        maskOrFirmwareVersionRec = MeterCmdService.parseRx29Cmd(rx29Cmd);

        return maskOrFirmwareVersionRec;
    }

    /**
     * 取得血氧量錶的裝置狀況資訊，回傳資料型別為 SpO2DeviceStatusRecord，
     * 裡面記錄血氧量錶是否插入指夾、接觸面是否工作正常等情形
     *
     * @return 血氧量錶的裝置狀況資訊
     */
    public SpO2DeviceStatusRecord getSpO2DeviceStatusRecord() {
        int[] rx21Cmd;
        SpO2DeviceStatusRecord spO2DevStatusRecord;

        rx21Cmd = mConnection.sendAndReceive(MeterCmdService.createTx21Cmd());
        spO2DevStatusRecord = MeterCmdService.parseRx21Cmd(rx21Cmd);

        return spO2DevStatusRecord;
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
     */
    @Override
    public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user)
            throws MethodCanNotBeInvokedException {

        int[] rx25Cmd;
        int[] rx26Cmd;
        AbstractRecord spo2Record;

        rx25Cmd = mConnection.sendAndReceive(MeterCmdService.createTx25Cmd(index, user));
        rx26Cmd = mConnection.sendAndReceive(MeterCmdService.createTx26Cmd(index, user));
        spo2Record = MeterCmdService.parseRx25CmdAndRx26CmdToSpO2Rec(user, rx25Cmd, rx26Cmd);

        return spo2Record;
    }
}
