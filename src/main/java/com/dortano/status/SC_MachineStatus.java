/*
 * Integer constants for meter states, from flashing and test start to history cleared, shutting
 * down and shut down.
 */
package com.dortano.status;

/**
 * 检测仪状态
 */
public class SC_MachineStatus {
    public final static int SC_MC_FLASHING = 0x01;// 闪烁
    public final static int SC_MC_START_TEST = 0x02;// 开始检测
    public final static int SC_MC_CLEAR_HISTORY_SUCCESS = 0x03;// 清除历史记录成功
    public final static int SC_MC_SHUTTING_DOWN = 0xFE;// 关机中
    public final static int SC_MC_SHUTTED_DOWN = 0xFF;// 关机
}
