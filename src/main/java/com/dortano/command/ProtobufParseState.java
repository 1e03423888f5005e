package com.dortano.command;

//Protobuf解析头帧的状态
public enum ProtobufParseState {
    SYN_FE,
    SYN_VR,
    LEN, // 帧长度
    CMDID, // 命令ID
    NSEQ, // 序号
    PBODY, // 包体
    CHKSUM // 校验和
}
