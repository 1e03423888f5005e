package com.dortano.command;

// 帧解析的状态机
enum SerialParseState {
	SYN_FE, //起始是0x53
	SYN_VR, //第二个是0x4E
	LEN, 	//包长度
	PBODY,  //包内容
	CHKSUM  //累加校验和
}
