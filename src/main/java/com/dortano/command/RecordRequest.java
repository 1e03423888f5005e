/*
 * Sends two-byte requests to the glucose service through the BleProtocol instance chosen by
 * AppConfig.protocolVersion. Each request's bytes are posted through ErrorHandler under message
 * 8192 after send returns true.
 */
package com.dortano.command;

import com.dortano.bluetooth.AppConfig;
import com.dortano.handler.ErrorHandler;
import com.dortano.protocols.BleProtocol;
import com.dortano.protocols.gatt.ServiceType;

public enum RecordRequest {
    REQUEST_FIRST_RECORD(0),
    REQUEST_LASST_RECORD(1),
    REQUEST_ALL_RECORD(2),
    REQUEST_MC_BATTERY(3),
    VALID_COMMAND(255);
    
    private final int code;

    RecordRequest(int i) {
        this.code = i;
    }

    public static void requestFirstRecord() {
        // The three requests share the first byte 1 and differ only in the second: 5 here, 6 for
        // the last record, 1 for all records.
        byte[] bArr = {1, 5};
        if (send(REQUEST_FIRST_RECORD, bArr, ServiceType.GLUCOSE)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    private static boolean send(RecordRequest recordRequest, byte[] bArr, ServiceType deviceType) {
        int length = bArr.length;
        boolean sent = true;
        if (bArr == null) {
            sent = false;
        } else {
            // send returns true once sendData is called; no result from it is checked.
            BleProtocol.getInstance(AppConfig.protocolVersion).sendData(deviceType, bArr);
        }
        return sent;
    }

    public static void requestLastRecord() {
        byte[] bArr = {1, 6};
        if (send(REQUEST_LASST_RECORD, bArr, ServiceType.GLUCOSE)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }

    public static void requestAllRecords() {
        byte[] bArr = {1, 1};
        if (send(REQUEST_ALL_RECORD, bArr, ServiceType.GLUCOSE)) {
            ErrorHandler.sendMessage(8192, bArr);
        }
    }
}
