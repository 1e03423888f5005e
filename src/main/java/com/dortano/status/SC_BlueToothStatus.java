package com.dortano.status;

/**
 * 蓝牙状态
 */
public class SC_BlueToothStatus {
    // 搜索蓝牙设备
    public final static int SC_BLUETOOTH_SEARCHING = 0x01;
    // 正在配对
    public final static int SC_BLUETOOTH_PAIRING = 0x02;
    // 正在连接
    public final static int SC_BLUETOOTH_CONNECTING = 0x03;
    // 已连接
    public final static int SC_BLUETOOTH_CONNECTED = 0x04;
    // 断开中
    public final static int SC_BLUETOOTH_DISCONNECTING = 0x05;
    // 不支持此类型的设备
    public final static int SC_BLUETOOTH_UNSUPPORTED_DEVICE = 0x06;
    // 连接成功
    public final static int SC_BLUETOOTH_CONNECTED_SUCCESS = 0x10;
    // 连接失败
    public final static int SC_BLUETOOTH_CONNECTED_FAILURE = 0x11;

}
