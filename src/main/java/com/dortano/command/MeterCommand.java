/*
 * Builds meter command payloads of the form [length, two version bytes, command byte, arguments],
 * frames each one in send and appends it to a static ring buffer that ReportProtocol also writes
 * into. Under WL_1 the frame is queued as is; otherwise ReportProtocol.buildProtobufPacket wraps
 * it first. Only when send returns true does the caller post the unframed payload through
 * ErrorHandler under message 8192.
 */
package com.dortano.command;

import com.dortano.bluetooth.AppConfig;
import com.dortano.sync.SugarDao;
import com.dortano.sync.SyncUtils;
import com.dortano.handler.ErrorHandler;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.utils.HexUtil;

import java.util.Calendar;
import java.util.Date;

public enum MeterCommand {
    REQUEST_SN_VERSION(2, (byte) 0),
    REQUEST_SN_MODEL(2, (byte) -5),
    SEND_TIME_TO_SN(4, (byte) -21),
    HAND_CONNECT(8, (byte) 1),
    READ_CURRENT_RESULT(6, (byte) 4),
    READ_HISTORY_RESULT(6, (byte) 5),
    SETTING_TIME(9, (byte) 6),
    READ_MACHINEID(6, (byte) 7),
    CLEAR_HISTORY_DATAS(6, (byte) 8),
    MODIFY_CORRECTION_CODE(6, (byte) 9),
    SHUTDOWN_MACHINE(6, (byte) 11),
    SHUTDOWN_BLUETOOTH(6, (byte) 12),
    SEND_SYC_CMD(7, (byte) 14),
    VALID_COMMAND(255, (byte) -1);
    
    public static byte[] sendBuffer = new byte[10000];
    public static int sendStart = 0;
    /**
     * Shared write index into sendBuffer; appendSendBuffer wraps it back toward 0 when a write
     * would pass 10000 bytes.
     */
    public static int sendPointer = 0;
    private final byte code;
    private final int length;

    MeterCommand(int i, byte b) {
        this.code = b;
        this.length = i;
    }

    public static void setCorrectionCode(byte b) {
        // Byte 0 repeats the constant's length and byte 3 its code, here 9.
        byte[] bArr = {6, getVersionBytes()[0].byteValue(), getVersionBytes()[1].byteValue(), 9, 0, b};
        if (send(MODIFY_CORRECTION_CODE, bArr)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    public static void sendSyncCommand(int sequence) {
        // The sequence is big-endian in bytes 4-5: 258 becomes 0x01, 0x02.
        byte[] array = {7, getVersionBytes()[0].byteValue(), getVersionBytes()[1].byteValue(), 14, (byte) ((sequence >> 8) & 255), (byte) (sequence & 255), 0};
        if (send(SEND_SYC_CMD, array)) {
            ErrorHandler.sendMessage(8192, array);
        }
    }

    public static void setTime(Date date) {
        byte[] bArr = new byte[9];
        bArr[0] = 9;
        bArr[1] = getVersionBytes()[0].byteValue();
        bArr[2] = getVersionBytes()[1].byteValue();
        bArr[3] = 6;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Only year - 2000 is sent, masked to one byte; seconds are not sent.
        bArr[4] = (byte) ((year - 2000) & 255);
        bArr[5] = (byte) month;
        bArr[6] = (byte) day;
        bArr[7] = (byte) hour;
        bArr[8] = (byte) minute;
        System.out.println(bArr[4] + "m:" + bArr[5] + "D:" + bArr[6] + "H:" + bArr[7] + "M:" + bArr[8]);
        if (send(SETTING_TIME, bArr)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    public static void appendSendBuffer(byte[] bytes, int length) {
        try {
            if (sendPointer + length <= 10000) {
                System.arraycopy(bytes, 0, sendBuffer, sendPointer, length);
                sendPointer += length;
                return;
            }
            // ring buffer: copy the tail, then wrap around to the start
            int wrapped = (sendPointer + length) - 10000;
            // E.g. with sendPointer 9995 and length 10, wrapped is 5 and tail 5: five bytes fill
            // indexes 9995 to 9999, five go to 0 to 4, and sendPointer becomes 5.
            int tail = length - wrapped;
            System.arraycopy(bytes, 0, sendBuffer, sendPointer, tail);
            System.arraycopy(bytes, tail, sendBuffer, 0, wrapped);
            sendPointer = wrapped;
        } catch (Exception e) {
            System.out.println("addSendBuffer Exception:" + e + "\nsendAddPointer:" + sendPointer + "\nbufferLen:" + length);
        }
    }

    private static boolean send(MeterCommand meterCommand, byte[] bArr) {
        // Under WL_1, authentication is started when SugarDao reports it invalid; framing proceeds
        // either way.
        if (AppConfig.protocolVersion == ProtocolVersion.WL_1 && !SugarDao.isAuthValid()) {
            SyncUtils.authenticate((Integer) null);
        }
        int length = meterCommand.getLength();
        if (bArr == null) {
            bArr = new byte[length - 1];
        }
        boolean sent = true;
        // A rejection makes send return false, so no message is posted. A payload is rejected when
        // the constant's length is under 2 or the payload is more than one byte short of that
        // length.
        if (bArr == null || length < 2 || length > bArr.length + 1) {
            sent = false;
        } else {
            // The frame is length + 5 bytes: 'SN' at 0-1, the payload from index 2, a
            // HexUtil.sumBytes checksum at length + 2, then two trailing zeros; length 6 gives 11
            // bytes.
            byte[] bytes = new byte[length + 5];
            // "SN" frame header
            bytes[0] = 83;
            bytes[1] = 78;
            for (int i = 0; i < length; i++) {
                bytes[i + 2] = bArr[i];
            }
            bytes[length + 2] = HexUtil.sumBytes(bytes, 2, length + 2);
            if (AppConfig.protocolVersion.equals(ProtocolVersion.WL_1)) {
                appendSendBuffer(bytes, bytes.length);
            } else {
                byte[] buildProtobufPacket = ReportProtocol.buildProtobufPacket(bytes);
                appendSendBuffer(buildProtobufPacket, buildProtobufPacket.length);
            }
        }
        return sent;
    }

    public static void requestCurrentResult() {
        byte[] bArr = {6, getVersionBytes()[0].byteValue(), getVersionBytes()[1].byteValue(), 4, 0, 0};
        if (send(READ_CURRENT_RESULT, bArr)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    public static void requestHistoryResult() {
        byte[] bArr = {6, getVersionBytes()[0].byteValue(), getVersionBytes()[1].byteValue(), 5, 0, 0};
        if (send(READ_HISTORY_RESULT, bArr)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    public static void clearHistoryData() {
        byte[] bArr = {6, getVersionBytes()[0].byteValue(), getVersionBytes()[1].byteValue(), 8, 0, 0};
        if (send(CLEAR_HISTORY_DATAS, bArr)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    public static void shutdownMachine() {
        byte[] bArr = {6, getVersionBytes()[0].byteValue(), getVersionBytes()[1].byteValue(), 11, 2, 0};
        if (send(SHUTDOWN_MACHINE, bArr)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    /**
     * Builds a new boxed pair on each call: 0, 18 for WL_WEIXIN_BLE and 0, 4 otherwise.
     */
    private static Byte[] getVersionBytes() {
        Byte[] bArr = new Byte[2];
        if (AppConfig.protocolVersion == ProtocolVersion.WL_WEIXIN_BLE) {
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 18;
        } else {
            bArr[0] = (byte) 0;
            bArr[1] = (byte) 4;
        }
        return bArr;
    }

    public int getLength() {
        return this.length;
    }
}
