package com.dortano.status;

/**
 * 错误码
 */
public class SC_ErrorStatus {
    // 电池电量低
    public final static int SC_LOW_POWER = 0x01;
    // 超出检测范围温度（<10℃或>40℃）
    public final static int SC_OVER_RANGED_TEMPERATURE = 0x02;
    // 操作错误（测试时间太短或检测过程中试纸拔出）
    public final static int SC_ERROR_OPERATE = 0x03;
    // 未定义错误
    public final static int SC_UNDEFINED_ERROR = 0xFF;
    // 出厂状态（脂肪秤）
    public final static int SC_ERROR_FACTORY = 0x06;
    // 认证错误
    public final static int SC_AUTH_ERROR = 0x10;
    // 高于最大阀值
    public final static int SC_ABLOVE_MAX_VALUE = 0x11;
    // 低于最小阀值
    public final static int SC_BELOW_LEAST_VALUE = 0x12;
}
