package com.velveria.pclinklibrary.meter;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.MethodCanNotBeInvokedException;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.service.MeterCmdService;

/**
 * 泛用體重計量錶實體類別，可用來供使用者能夠更方便呼叫體重計量錶內部功能
 */
public class GeneralWeightScaleMeter extends AbstractMeter {

    /**
     * 將連線方式、量錶使用者角色類型、抽象類別的連線物件與量錶使用者角色物件作初始化
     *
     * @param connection 抽象類別的連線物件
     * @param meterUser  量錶使用者角色物件
     */
    public GeneralWeightScaleMeter(AbstractConnection connection,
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
    public GeneralWeightScaleMeter(AbstractConnection connection,
                                   PCLinkLibraryEnum.MeterUsers meterUser,
                                   int txOneByteMilliSec,
                                   int txCmdMilliSec,
                                   int rxTimeoutMilliSec,
                                   int txCmdReSendNumberLimit) {
        super(connection, meterUser, txOneByteMilliSec, txCmdMilliSec,
                rxTimeoutMilliSec, txCmdReSendNumberLimit);
    }

    /**
     * 設定體重計量錶的使用者資料
     *
     * @param connection 設定體重計量錶裝置連線方式的物件
     * @param code       使用者編號
     * @param genderType 性別
     * @param height     身高
     * @param age        年齡
     * @param unit       量錶單位
     * @return 成功回傳指令，反之回傳空值
     */
    public int[] SetWeightScaleUserProfile(AbstractConnection connection,
                                           int code,
                                           PCLinkLibraryEnum.GenderType genderType,
                                           int height,
                                           int age,
                                           int unit) {
        int[] rx72Cmd = connection.sendAndReceive(
                MeterCmdService.createTx72Cmd(code, genderType, height, age, unit), 12);
        rx72Cmd = MeterCmdService.parseRx72Cmd(rx72Cmd) ? rx72Cmd : null;

        return rx72Cmd;
    }

    /**
     * 將量錶內儲存的所有歷史量測資料清空，並回傳執行結果是否成功
     *
     * @param user 將指定清空量錶使用者角色之量測資料
     * @return 回傳本次執行刪除命令是否成功，true 為刪除成功，false 為刪除失敗
     */
    @Override
    public boolean clearMeasureRecords(PCLinkLibraryEnum.User user) {

        int[] rx52Cmd;
        boolean clearOutcome;

        rx52Cmd = mConnection.sendAndReceive(MeterCmdService.createTx52Cmd());
        clearOutcome = MeterCmdService.parseRx52Cmd(rx52Cmd);

        return clearOutcome;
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

        AbstractRecord weightScaleRec;
        int[] rx71Cmd;

        checkUserType(user);

        rx71Cmd = mConnection.sendAndReceive(MeterCmdService.createTx71Cmd(index), 34);
        weightScaleRec = MeterCmdService.parseRx71CmdToWeightScaleRec(rx71Cmd);

        return weightScaleRec;
    }

}
