/*
 * Builds a WeightScaleRecord from KNV-format bytes that the connection collects in its shared
 * mKNVData list. The listener constructor calls getStorageDataRecord, which starts a background
 * thread that polls that list and dispatches on its first byte. A 0x33 frame stores four profile
 * bytes, and a later 0x55 frame supplies eleven measurement bytes that are combined with them into
 * the record. Once the record exists, the loop stops and the listener receives it through
 * onFinish, and getRecord returns the same object. getStorageDataRecord itself returns null.
 */
package com.velveria.pclinklibrary.meter;

import android.os.Looper;

import com.velveria.pclinklibrary.connection.AbstractConnection;
import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.interfaces.getStorageDataRecordInterface;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.WeightScaleRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GeneralKNVWeightScaleMeter extends AbstractMeter {
    public static final int MESSAGE_GET_KNV_RECORD = 1;
    public static final int MESSAGE_GET_KNV_RECORD_FAILED = 2;
    private boolean mImportThreadStarted;

    /**
     * Set only by processCmd55. A non-null value ends the import loop.
     */
    private WeightScaleRecord mWSRecord;
    private getStorageDataRecordInterface mListener;

    /**
     * Both lists hold unsigned byte values without the header byte. In the 33 list, index 0 is the
     * user, 1 the gender, 2 the age and 3 the height. The 55 list holds the measurement fields.
     */
    private List<Integer> mKNVData33, mKNVData55;

    private ImportThread mImportThread;

    private class ImportThread extends Thread {

        public ImportThread() {

        }

        /**
         * 持續讀取連線收到的 KNV 資料，直到解析出體重紀錄或連線結束，再將結果交給 listener
         */
        @Override
        public void run() {
            Looper.prepare();

            // Polling continues while a Bluetooth GATT exists or the connection reports mV3KNV.
            // When neither holds, the loop exits with whatever record exists.
            while((AndroidBluetoothConnection.getBluetoothGatt()) != null ||
                    ((mConnection != null) && (mConnection.mV3KNV))) {
                if(mConnection.mKNVData.size() <= 0) {
                    Thread.yield();
                    continue;
                }

                // If a 33 or 55 frame is still incomplete, its processor removes nothing, so the
                // same header is retried on the next pass until more bytes arrive.
                switch(mConnection.mKNVData.get(0)) {
                    case 0x33:
                        processCmd33();
                        break;
                    case 0x55:
                        processCmd55();
                        break;
                    // Both markers report onFinish(null) and drop only that one byte, and the loop
                    // keeps running.
                    case 0x56:
                    case 0x00:
                        if(mListener != null) {
                            mListener.onFinish(null);
                        }
                        mConnection.mKNVData.remove(0);
                        break;
                    // Unknown leading bytes are discarded one at a time until a known header is at
                    // the front.
                    default:
                        mConnection.mKNVData.remove(0);
                        break;
                }

                if(mWSRecord != null)
                    break;

                Thread.yield();
            }

            // If the loop ended because the connection conditions failed, the listener receives
            // null here.
            if(mListener != null) {
                mListener.onFinish(mWSRecord);
            }

            // Looper.loop blocks this thread after the result has been delivered.
            Looper.loop();
        }
    }

    public GeneralKNVWeightScaleMeter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUser) {
        super(connection, meterUser);
    }

    public GeneralKNVWeightScaleMeter(AbstractConnection connection, PCLinkLibraryEnum.MeterUsers meterUser,
                                      int txOneByteMilliSec, int txCmdMilliSec,
                                      int rxTimeoutMilliSec, int txCmdReSendNumberLimit,
                                      getStorageDataRecordInterface listener) {
        super(connection, meterUser, txOneByteMilliSec, txCmdMilliSec,
                rxTimeoutMilliSec, txCmdReSendNumberLimit);

        // The listener must be stored before the next call starts the thread, because the thread
        // reads mListener.
        mListener = listener;

        // Import starts at construction. The index argument is not used by getStorageDataRecord.
        getStorageDataRecord(0, PCLinkLibraryEnum.User.User1);
    }

    @Override
    public boolean clearMeasureRecords(PCLinkLibraryEnum.User user) {
        return false;
    }

    @Override
    public AbstractRecord getStorageDataRecord(int index, PCLinkLibraryEnum.User user) {
        checkUserType(user);

        // Only one import thread is created per instance, so later calls do nothing once
        // mImportThread is set.
        if((mImportThread == null) && (!mImportThreadStarted)) {
            mImportThread = new ImportThread();
            mImportThread.start();
        }

        return null;
    }

    public WeightScaleRecord getRecord(){
        return mWSRecord;
    }

    private boolean processCmd33() {
        try {
            // The method needs the header plus four bytes. Masking with 0xff makes the byte -76
            // read as 180. The five bytes are removed only after they have been copied.
            if((mConnection != null) && (mConnection.mKNVData.size() >= 5)) {
                mKNVData33 = new ArrayList<>();
                for(byte buf : mConnection.mKNVData.subList(1, 5))
                    mKNVData33.add((int) buf & 0xff);
                mConnection.mKNVData.subList(0, 5).clear();
                return true;
            } else
                return false;
        }
        catch(Exception ex) {
            return false;
        }
    }

    private boolean processCmd55() {
        // The method needs the header plus eleven bytes. The profile list from processCmd33 must
        // already exist, because it is read below.
        if(mConnection.mKNVData.size() >= 12) {
            mKNVData55 = new ArrayList<>();
            for(byte buf : mConnection.mKNVData.subList(1, 12))
                mKNVData55.add((int) buf & 0xff);
        }
        else
            return false;

        List<List<Integer>> bytearrayList = new ArrayList<>();
        bytearrayList.add(mKNVData33);
        bytearrayList.add(mKNVData55);

        // The raw arrays in the record keep the order 33 first, then 55.
        List<int[]> intRawRxCmdList = new ArrayList<>();

        for(List<Integer> oneList : bytearrayList) {
            int[] oneArr = new int[oneList.size()];
            for(int idx = 0; idx < oneList.size(); idx++) {
                oneArr[idx] = oneList.get(idx);
            }
            intRawRxCmdList.add(oneArr);
        }

        // The measurement time is the phone clock when the frame is parsed, not a value taken from
        // the frame.
        Date measureTime = Calendar.getInstance().getTime();
        int code = 0;
        PCLinkLibraryEnum.GenderType genderType = null;

        if(mKNVData33.get(1) == 0x00) {
            genderType = PCLinkLibraryEnum.GenderType.Female;
        }
        else {
            genderType = PCLinkLibraryEnum.GenderType.Male;
        }

        int age = 0;
        int height = 0;
        double weight = 0;
        double bmi = 0;
        double muscleRatio = 0;
        double skeletonWeight = 0;
        double bf = 0;
        double moistureContent = 0;
        int bmr = 0;
        int user = 0;

        height = mKNVData33.get(3);
        // Weight is a big-endian count of tenths. For example, bytes 0x02 and 0xBC give 700, which
        // becomes 70.0.
        weight = (float) ((mKNVData55.get(0) << 8) | mKNVData55.get(1)) * 0.1f;
        age = mKNVData33.get(2);
        bmi = calculateBmi((float) weight, height);

        // 0xFFFF 表示量錶未提供該數值
        if((mKNVData55.get(4) == 0xff) && (mKNVData55.get(5) == 0xff)) {
            bmr = (0);
        }
        else {
            // BMR is used as the raw 16-bit value, without scaling.
            bmr = ((mKNVData55.get(4) << 8) | mKNVData55.get(5));
        }

        if((mKNVData55.get(2) == 0xff) && (mKNVData55.get(3) == 0xff)) {
            bf = 0;
        }
        else {
            bf = ((float) ((mKNVData55.get(2) << 8) | mKNVData55.get(3)) * 0.1f);
        }

        user = mKNVData33.get(0);

        if((mKNVData55.get(6) == 0xff) && (mKNVData55.get(7) == 0xff)) {
            moistureContent = 0;
        }
        else {
            moistureContent = ((float) ((mKNVData55.get(6) << 8) | mKNVData55.get(7)) * 0.1f);
        }

        if((mKNVData55.get(8) == 0xff) && (mKNVData55.get(9) == 0xff)) {
            muscleRatio = 0;
        }
        else {
            muscleRatio = ((float) ((mKNVData55.get(8) << 8) | mKNVData55.get(9)) * 0.1f);
        }

        // Skeleton weight is a single byte in tenths, and 0xff alone marks it as absent.
        if(mKNVData55.get(10) == 0xff)
            skeletonWeight = 0;
        else
            skeletonWeight = ((float) mKNVData55.get(10) * 0.1f);
        mWSRecord = new WeightScaleRecord(intRawRxCmdList,
                measureTime,
                code,
                genderType,
                height,
                weight,
                age,
                bmi,
                bmr,
                bf,
                user,
                moistureContent,
                muscleRatio,
                skeletonWeight);

        return true;
    }

    private double calculateBmi(float weight, int intHeight) {
        double bmi = 0;
        // Height is converted from centimetres to metres. For 70.0 and 175 cm, 70 / 3.0625 =
        // 22.857, times 10 rounds to 229, which gives 22.9. A height of zero leaves the BMI at 0.
        double height = (double) intHeight / 100;

        if(height > 0) {
            bmi = Math.round(weight / Math.pow(height, 2) * 10) / 10.0;
        }

        return bmi;
    }
}
