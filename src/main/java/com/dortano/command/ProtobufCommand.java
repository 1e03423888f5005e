/*
 * Reassembles protobuf frames from a byte stream one byte at a time and hands each complete frame
 * to a handler picked by its command ID. feed drives a state machine over ProtobufParseState and
 * keeps the partial frame in static fields. Bytes must therefore arrive in order from one caller,
 * and the whole program shares one parser. dispatchFrame reads the command and sequence number
 * that feed left behind, decodes the body and passes the result to ReportProtocol or SyncUtils.
 * clearParser drops any half-read frame.
 */
package com.dortano.command;

import com.dortano.sync.SugarDao;
import com.dortano.sync.SyncUtils;
import com.dortano.proto.SessionInfo;
import com.dortano.proto.SendDataRequest;
import com.dortano.utils.HexUtil;
import com.dortano.utils.LogUtil;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Each constant holds the 16-bit command ID as it appears on the wire; VALID_COMMAND is what IDs
 * matching no other constant resolve to.
 */
public enum ProtobufCommand {
	// =====================================请求与回复测试数据帧======================================================
	// 请求认证
	REQ_AUTH(10001),
	// 发送仪器数据
	REQ_SENDDATA(10002),
	// 初始化仪器
	REQ_INIT(10003),

	// 回复认证
	RESQ_AUTH(20001),
	// 回复发送数据
	RESQ_SENDDATA(20002),
	// 回复初始化
	RESQ_INIT(20003),

	// 推送数据
	ECI_PUSH_DATA(30001),

	// 无效命令数据帧+
	VALID_COMMAND(0xFFFF);

	private int code;

	private ProtobufCommand(int code) {
		this.code = code;
	}

	/**
	 * byteCount counts bytes within the current two-byte header field, and in PBODY it is the
	 * write index into frameBuffer.
	 */
	private static ProtobufParseState parseState = ProtobufParseState.SYN_FE;
	private static byte[] frameBuffer = new byte[200];
	private static int byteCount = 0;
	// 数据包长度
	private static int bodyLength = 0;
	// 命令ID
	private static int sequnceID = 0;
	private static ProtobufCommand cmdEnum = ProtobufCommand.VALID_COMMAND;

	/**
	 * Linear search over values(); an unknown ID such as 40000 yields VALID_COMMAND, which
	 * dispatchFrame ignores.
	 */
	private static ProtobufCommand getCommandByID(int id) {
		ProtobufCommand state = VALID_COMMAND;
		for (ProtobufCommand command : ProtobufCommand.values()) {
			if (id == command.getCode()) {
				state = command;
				break;
			}
		}
		return state;
	}

	static void clearParser() {
		parseState = ProtobufParseState.SYN_FE;
		byteCount = 0;
	}

	// 按字节解析帧：帧头0xFE 0x01、两字节长度、两字节命令ID、两字节序号、包体
	public static void feed(byte data) {

		switch (parseState) {
			case SYN_FE :
				if (data == (byte) 0xFE) {
					parseState = ProtobufParseState.SYN_VR;
				}
				break;
			case SYN_VR :
				if (data == 0x01) {
					parseState = ProtobufParseState.LEN;
				} else {
					parseState = ProtobufParseState.SYN_FE;
				}
				break;
			case LEN :
				byteCount++;
				if (byteCount == 1) {
					bodyLength = (data&0xff);
				} else if (byteCount == 2) {
					byteCount = 0;
					// The length is big-endian and includes the eight header bytes, so 0x00 0x0C
					// means a 4-byte body; a value under 8, or a body longer than the 200-byte
					// buffer, drops the frame and resynchronises.
					bodyLength = ((bodyLength&0xff)<<8)+(data&0xff);
					if (bodyLength < 8 || bodyLength - 8 > frameBuffer.length) {
						parseState = ProtobufParseState.SYN_FE;
						break;
					}
					parseState = ProtobufParseState.CMDID;
				}
				break;
			case CMDID :
				byteCount++;
				if (byteCount == 1) {
					sequnceID = data&0xff;
				} else if (byteCount == 2) {
					byteCount = 0;

					// sequnceID briefly holds the command ID's high byte and is cleared before the
					// real sequence number is read into it.
					int id = (sequnceID&0xff) << 8;
					id = id + (data&0xff);
					sequnceID = 0;
					// 查表分发
					cmdEnum = getCommandByID(id);
					parseState = ProtobufParseState.NSEQ;
				}
				break;

			case NSEQ :
				byteCount++;// NSEQ
				if (byteCount == 1) {
					sequnceID = (data&0xff);
				} else if (byteCount == 2) {
					byteCount = 0;
					sequnceID = (sequnceID&0xff)<<8;
					sequnceID += (data&0xff);
					byteCount = 0;
					parseState = ProtobufParseState.PBODY;
					// 空包体: the frame ends with its header
					if (bodyLength == 8) {
						parseState = ProtobufParseState.SYN_FE;
						dispatchFrame(frameBuffer, 0);
					}
				}
				break;
			case PBODY :
				// Writing starts at index 0 because byteCount was reset after the sequence field;
				// the frame is dispatched once bodyLength minus 8 bytes are stored.
				frameBuffer[byteCount++] = data;
				if (byteCount == (bodyLength - 8)) {
					parseState = ProtobufParseState.SYN_FE;
					dispatchFrame(frameBuffer,byteCount);
					byteCount = 0;
				}
				break;
		}
	}
	
	/**
	 * @param length 有效数据的长度
	 */
	private static void dispatchFrame(byte[] data,int length) {
		// Only the three request commands are handled; replies, pushes and unknown IDs reach
		// default and are dropped.
		switch (cmdEnum) {
			case REQ_AUTH :
				LogUtil.log("SN_ReceiveProtobufLib", HexUtil.toHex(data));
				if (SugarDao.isAuthValid()) {
					ReportProtocol.reportAuth(sequnceID);
				} else {
					SyncUtils.authenticate(sequnceID);
				}
				break;
			case REQ_INIT :
				try {
					// Copies exactly length bytes so parseFrom never sees leftovers from an
					// earlier, longer frame; a parse failure is printed and the frame discarded.
					byte[] datas=new byte[length];
					System.arraycopy(data, 0, datas, 0, length);
					SessionInfo init = SessionInfo.parseFrom(datas);
					ReportProtocol.reportInit(init.getRemark().toByteArray(),sequnceID);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case REQ_SENDDATA :
				try {
					byte[] datas=new byte[length];
					System.arraycopy(data, 0, datas, 0, length);
					SendDataRequest sendAll=SendDataRequest.parseFrom(datas);
					ReportProtocol.sendAll(sendAll.getSendBody().getRecords());
				}catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			default :
				break;
		}
	}

	public int getCode() {
		return code;
	}
}
