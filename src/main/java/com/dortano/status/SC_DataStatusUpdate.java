package com.dortano.status;

/**
 * 蓝牙连接，数据接收等异常处理声明
 */
public class SC_DataStatusUpdate {
    // 测量得到的血糖值，偏高或偏低标记为闪烁
    public static final int SC_BLOOD_FFLASH = 0x01;
    // 检测中
    public static final int SC_MC_TESTING = 0x02;
    // 发送成功
    public static final int SC_MC_SEND_SUCCESS = 0x03;
    // 关机中
    public static final int SC_MC_SHUTTINGDOWN = 0x04;
    // 已关机
    public static final int SC_MC_SHUTDOWN = 0x05;
    // 正在连接蓝牙
    public static final int SC_MC_BLUETOOTH_CONNECTING = 0x06;
    // 连接失败
    public static final int SC_MC_BLUETOOTH_CONNECT_FAILURE = 0x07;
    // 蓝牙已断开
    public static final int SC_MC_BLUETOOTH_DISCONNECTED = 0x08;
}
