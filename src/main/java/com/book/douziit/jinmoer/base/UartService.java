/*
 * Bound service that keeps one Bluetooth LE GATT connection and reports its events to the app by
 * broadcast. A client binds through LocalBinder, calls initialize and then connect. Once
 * connected, the callback starts service discovery, announces the link with EXTRA_CONN when
 * discovery succeeds, and announces its loss with EXTRA_OFF. After enableTXNotification, each TX
 * notification is broadcast as raw bytes under EXTRA_DATA. All events share ACTION_SUGAR_VALUE, so
 * receivers tell them apart by which extra is present.
 */
package com.book.douziit.jinmoer.base;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * 蓝牙串口血糖仪的连接服务：连接设备、打开通知，把连接、断开和收到的数据以广播 "sugar.value" 发出
 */
public class UartService extends Service {
    private static final String TAG = "UartService";

    public static final String ACTION_SUGAR_VALUE = "sugar.value";
    public static final String EXTRA_CONN = "conn";
    public static final String EXTRA_OFF = "off";
    /**
     * The data extra uses its own longer key, so receivers must use this constant rather than a
     * short name like the other two.
     */
    public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

    // 串口服务：TX 由设备发出（通知），RX 写入设备
    public static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Descriptor written in enableTXNotification so the device starts sending TX notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Returned from onBind so a client in the same process can call getService and use this
     * service's methods directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single open connection, or null. close releases it and clears the remembered address.
     */
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the GATT connection, so a client that binds again must call connect
        // again.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server, discovering services");
                // Services must be discovered before getService can find the UART service, so
                // readiness is reported from onServicesDiscovered rather than here.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server");
                Intent intent = new Intent(ACTION_SUGAR_VALUE);
                intent.putExtra(EXTRA_OFF, true);
                broadcast(intent);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is only logged. No broadcast is sent, so the client gets neither
            // a connected nor a disconnected event.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent(ACTION_SUGAR_VALUE);
                intent.putExtra(EXTRA_CONN, true);
                broadcast(intent);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic, characteristic.getValue());
        }

        // Android 13 起通知的数据由这里带来
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcastData(characteristic, value);
        }
    };

    private void broadcastData(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
            Intent intent = new Intent(ACTION_SUGAR_VALUE);
            intent.putExtra(EXTRA_DATA, value);
            broadcast(intent);
        }
    }

    private void broadcast(Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 取得蓝牙适配器，没有蓝牙时返回 false
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * 连接地址为 address 的设备；结果由广播告知
     */
    public boolean connect(String address, int type) {
        // initialize must have succeeded first, since it is what sets mBluetoothAdapter.
        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Connecting again to the address of the existing connection reuses that GATT object
        // instead of opening a second one. The result only says whether the attempt started.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // With autoConnect false the connection is attempted directly. The outcome arrives later
        // in onConnectionStateChange, so returning true means only that the attempt began.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The GATT object is kept, so a later connect to the same address can reuse it. The
        // disconnected state in the callback then sends EXTRA_OFF.
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        // Clearing the address makes the next connect open a new GATT object instead of reusing
        // the closed one.
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * 打开设备发数据（TX）的通知
     */
    public void enableTXNotification(int type) {
        // Call only after EXTRA_CONN has been broadcast, because the service lookup below needs
        // discovery to have finished.
        if (mBluetoothGatt == null) {
            return;
        }
        BluetoothGattService uartService = mBluetoothGatt.getService(UART_SERVICE_UUID);
        if (uartService == null) {
            Log.e(TAG, "Uart service not found!");
            return;
        }
        BluetoothGattCharacteristic txChar = uartService.getCharacteristic(TX_CHAR_UUID);
        if (txChar == null) {
            Log.e(TAG, "Tx charateristic not found!");
            return;
        }
        // Enabling this locally routes notifications to onCharacteristicChanged. The device starts
        // sending only after the descriptor write below, which is skipped when the descriptor is
        // missing.
        mBluetoothGatt.setCharacteristicNotification(txChar, true);
        BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }
}
