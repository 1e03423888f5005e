/*
 * Receives bytes from the meter link into a 1000-byte ring buffer and decodes frames that start
 * with 0x53 0x4E. Each frame carries a length byte, a command code and a one-byte additive
 * checksum. enqueueData writes incoming chunks into the ring, except under TRIVIDIA_BLE, where
 * they go straight to GattCharacteristic. run pulls one byte every 10 ms and passes it to the
 * BleProtocol for the current version. feed rebuilds a frame in frameBuffer, checks it and lets
 * handleFrame decode it by command code. Results go out as ErrorHandler messages, history
 * callbacks and SugarDao saves. All state is static, so one reader thread and one loop thread
 * share it.
 */
package com.dortano.command;

import com.dortano.bluetooth.AppConfig;
import com.dortano.sync.SugarDao;
import com.dortano.sync.SyncUtils;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.ErrorHandler;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.BleProtocol;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.utils.HexUtil;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each constant pairs a nominal frame length with the command byte found at frameBuffer[3]; only
 * the command byte is used for dispatch.
 */
public enum SerialCommand {
	// 连接命令数据帧+
	HAND_CONNECT(8, (byte) 0x01),
	// 错误状态指示查询命令帧+
	ERROR_STATE(6, (byte) 0x02),
	// 待机状态(仪器等待测试)指示帧+
	PENDING_TEST(6, (byte) 0x03),
	// 读取当前测试结果命令数据帧+
	READ_CURRENT_RESULT(16, (byte) 0x04),
	// 读取历史测试结果命令数据帧+
	READ_HISTORY_RESULT(0xFF, (byte) 0x05),
	// 仪器时间设定命令数据帧
	SETTING_TIME(16, (byte) 0x06),
	// 仪器编号(条码信息)读取命令数据帧
	READ_MACHINEID(16, (byte) 0x07),
	// 删除所有历史结果命令数据帧
	CLEAR_HISTORY_DATAS(6, (byte) 0x08),
	// 修改仪器校正码
	MODIFY_CORRECTION_CODE(6, (byte) 0x09),
	// 开始测试命令数据帧
	START_TEST(6, (byte) 0x0A),
	// 仪器关机命令数据帧
	SHUTDOWN_MACHINE(6, (byte) 0x0B),
	// 蓝牙关闭命令数据帧
	SHUTDOWN_BLUETOOTH(6, (byte) 0x0C),
	// 同步数据返回的数据
	DATA_SYNC(16, (byte) 0x0E),
	// 无效命令数据帧
	VALID_COMMAND(0xFF, (byte) 0xFF);

	/** 指令码 **/
	public byte getCommandCode() {
		return commandCode;
	}

	private SerialCommand(int byteSize, byte code) {
		this.commandCode = code;
		this.frameLength = byteSize;
	}

	private final byte commandCode;
	private final int frameLength;
	private static SerialParseState parseState = SerialParseState.SYN_FE;
	private static byte[] frameBuffer = new byte[200];
	public static byte lastValue = 0;
	// 校验方式：累加求和取和
	private static byte checksum(byte[] buf, int startPos, int length) {
		byte sum = 0;
		for (int i = startPos; i < startPos + length; i++) {
			sum += buf[i];
		}
		return sum;
	}

	public static void feed(byte data) {
		switch (parseState) {
			case SYN_FE :
				if (data == 0x53) {
					parseState = SerialParseState.SYN_VR;
				}
				break;
			case SYN_VR :
				if (data == 0x4E) {
					parseState = SerialParseState.LEN;
				} else {
					parseState = SerialParseState.SYN_FE;
				}
				break;
			// 包长度赋值给frameBuffer的第1个位置
			case LEN :
				// data is signed, so a length byte of 0x80 or more is negative and rejected along
				// with 0 to 3; accepted lengths are 4 to 127, which fits the 200-byte buffer.
				if (data < 4) {
					parseState = SerialParseState.SYN_FE;
					break;
				}
				frameIndex = 0;
				// The length byte is stored at index 0 and counts itself, so a length of 6 means
				// five more bytes follow before the checksum.
				frameBuffer[frameIndex++] = data;
				parseState = SerialParseState.PBODY;
				break;
			// 包内容保存,包长度也保存给frameBuffer
			case PBODY :
				frameBuffer[frameIndex++] = data;
				if (frameIndex >= frameBuffer[0]) {
					parseState = SerialParseState.CHKSUM;
				}
				break;
			case CHKSUM :
				parseState = SerialParseState.SYN_FE;
				byte checksum = checksum(frameBuffer, 0, frameIndex);
				if(data==checksum)
				{
					// Bytes 1 and 2 are read as a big-endian value, e.g. 0x01 0x02 gives 0x0102.
					frameId = ((frameBuffer[1]<<8)&0xff00)|((frameBuffer[2])&0xff);
					checkFrame(frameBuffer, frameIndex);
				}
				break;
		}
	}

	private static boolean handleFrame(byte[] frameBuffer) {
		boolean ret = false;
		// Under WL_1, any decoded frame with no valid authorisation also starts authentication.
		if (AppConfig.protocolVersion == ProtocolVersion.WL_1) {
			if (!SugarDao.isAuthValid()) {
				SyncUtils.authenticate(null);
			}
		}
		byte b = frameBuffer[3];
		// 查表分发
		SerialCommand state = VALID_COMMAND;
		for (SerialCommand serialCommand : SerialCommand.values()) {
			if (b == serialCommand.getCommandCode()) {
				state = serialCommand;
				break;
			}
		}
		switch (state) {
			case HAND_CONNECT :
				// CARE
				if (frameBuffer[4] == 0x43 && frameBuffer[5] == 0x41
						&& frameBuffer[6] == 0x52 && frameBuffer[7] == 0x45) {
					ErrorHandler.sendMessage(8197, 1);
				} else {
					// HAND_CONNECT_FAIL
					ErrorHandler.sendMessage(8197, 0);
				}
				break;
			case ERROR_STATE :
				// Byte 4 equal to 1 adds 0x10 to the status in byte 5, e.g. 1 and 3 send 0x13.
				int ver=frameBuffer[4]==1?0x10:0;
				ErrorHandler.sendMessage(8205, (byte) (frameBuffer[5]+ver));
				break;

			case PENDING_TEST :
				ErrorHandler.sendMessage(8207);
				break;

			case READ_CURRENT_RESULT :
				// The frame length byte selects the record layout: 16 has seconds and a
				// temperature, 14 and the fallback stop at minutes, and 18 is read like 16 but
				// with code 0.
				int header=frameBuffer[0]&0xff;
				float sugarBlood;
				byte code;
				float temperator;
				Date date;
				if (header == 0x10) {
					byte[] data = new byte[12];
					System.arraycopy(frameBuffer, 4, data, 0, 12);
					// Date's constructor counts years from 1900 and months from 0, so adding 100
					// turns a years-since-2000 byte into its value, and one is subtracted from the
					// month.
					int year = (data[0] & 0xff) + 100;
					int month = data[1] & 0xff;
					int day = data[2] & 0xff;
					int hour = data[3] & 0xff;
					int minute = data[4] & 0xff;
					int second = data[5] & 0xff;
					date= new Date(year, month - 1, day,
							hour, minute, second);
					
					int blood = (data[6] & 0xff) << 8;
					blood += (data[7] & 0xff);
					// Glucose is a big-endian tenth-unit value: 0x00 0x5A is 90, which becomes
					// 9.0.
					sugarBlood = (float) (blood / 10.0);
					code = data[11];
					
					int tempera = (data[9] & 0xff) << 8;
					tempera += (data[10] & 0xff);
					temperator = (float) (tempera / 10.0);
					
				}
				else if(header==0x0E)
				{
					byte[] data = new byte[11];
					System.arraycopy(frameBuffer, 4, data, 0, 11);
					int year = (data[0] & 0xff) + 100;
					int month = data[1] & 0xff;
					int day = data[2] & 0xff;
					int hour = data[3] & 0xff;
					int minute = data[4] & 0xff;
					date= new Date(year,month - 1, day,
							hour, minute, 0);
					int blood = (data[5] & 0xff) << 8;
					blood += (data[6] & 0xff);
					sugarBlood = (float) (blood / 10.0);
					code = 0;
					temperator=0;

				}
				else if(header==0x12)
				{
					byte[] data = new byte[14];
					System.arraycopy(frameBuffer, 4, data, 0, 12);
					int year = (data[0] & 0xff) + 100;
					int month = data[1] & 0xff;
					int day = data[2] & 0xff;
					int hour = data[3] & 0xff;
					int minute = data[4] & 0xff;
					int second = data[5] & 0xff;
					date= new Date(year, month - 1, day,
							hour, minute, second);
					
					int blood = (data[6] & 0xff) << 8;
					blood += (data[7] & 0xff);
					sugarBlood = (float) (blood / 10.0);
					int tempera = (data[9] & 0xff) << 8;
					tempera += (data[10] & 0xff);
					temperator = (float) (tempera / 10.0);
					code = 0;
					int isupload=data[13]&0xff;
				}
				else {
					byte[] data = new byte[7];
					System.arraycopy(frameBuffer, 4, data, 0, 7);
					int year = (data[0] & 0xff) + 100;
					int month = data[1] & 0xff;
					int day = data[2] & 0xff;
					int hour = data[3] & 0xff;
					int minute = data[4] & 0xff;
					date= new Date(year,month - 1, day,
							hour, minute, 0);
					int blood = (data[5] & 0xff) << 8;
					blood += (data[6] & 0xff);
					sugarBlood = (float) (blood / 10.0);
					code = 0;
					temperator=0;
				}
				BloodSugarData	mDatas=new BloodSugarData();
				mDatas.setCreatTime(date);
				mDatas.setBloodSugarValue(sugarBlood);
				mDatas.setCode(code);
				mDatas.setTemperature(temperator);
				// "-1" marks a live reading; parseHistoryRecord marks stored records with "1".
				mDatas.setIsHistory("-1");
				ErrorHandler.sendMessage(8198, mDatas);
				try {
					// This pause blocks the byte loop for one second; incoming bytes wait in the
					// ring buffer meanwhile.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only work modes 0 and 3 store the reading locally.
				if(AppConfig.workMode==0||AppConfig.workMode==3)
				{
					SugarDao.saveRecordIfAbsent(mDatas,false,null);
				}
				break;

			case READ_HISTORY_RESULT :
				ArrayList<BloodSugarData> bsds = new ArrayList<>();
				// A total packet count of 0 means the meter holds no history, and the callback
				// gets an empty list with index and total 0.
				if (frameBuffer[4] == 0) {
					// 仪器没有历史数据
					bsds.clear();
					if(SN_MainHandler.historyCallBack!=null)
					SN_MainHandler.historyCallBack.onReceiveSucess(bsds, 0, 0);
					break;
				}
				int totalSend=frameBuffer[4];// 总包数 
				int sendIndex=frameBuffer[5];// 当前是第几包
				int dataLength=8;
				int dataCount=0;
				int offset=7;
				
				// WL_WEIXIN_BLE packets carry one 14-byte record from offset 6, and their index is
				// raised by one before it is compared with the total. Other versions carry byte 6
				// as a count of 8-byte records from offset 7.
				if (AppConfig.protocolVersion==ProtocolVersion.WL_WEIXIN_BLE) {
					dataLength=14;
					dataCount=1;
					sendIndex++;
					offset=6;
				}
				else {
					dataCount=frameBuffer[6];// 本次上传数量 
				}
				// The count comes from a signed byte and is checked against the buffer: 3 records
				// need bytes 7 to 30, while a negative count or an overrun drops the packet.
				if (dataCount < 0 || offset + dataCount * dataLength > frameBuffer.length) {
					break;
				}
				
				byte[] data = new byte[dataCount *dataLength];

				bsds.clear();
				System.arraycopy(frameBuffer, offset, data, 0,
						dataCount *dataLength);
				

				for (int i = 0; i < dataCount; ++i) {
					BloodSugarData bloodSugar;
					byte[] subdata = new byte[dataLength];
					System.arraycopy(data, i *dataLength, subdata, 0,
							dataLength);
					bloodSugar = parseHistoryRecord(subdata);
					bsds.add(bloodSugar);
				}
				// The callback is reported to only while authorisation is valid, but saving in
				// modes 0 and 3 happens either way.
				if(SugarDao.isAuthValid())
				if(SN_MainHandler.historyCallBack!=null)
					SN_MainHandler.historyCallBack.onReceiveSucess(bsds, sendIndex,totalSend);
				if(AppConfig.workMode==0||AppConfig.workMode==3)
					SugarDao.saveAllRecords(bsds, true,null);
				// Once the last packet arrives the callback is cleared, so later history frames
				// are not reported until a new one is set.
				if(sendIndex==totalSend)
				{
					SN_MainHandler.historyCallBack=null;
				}
				break;

			case CLEAR_HISTORY_DATAS :
				if(frameBuffer[5] == 1)
					ErrorHandler.sendMessage(8202, 1);
				else
					ErrorHandler.sendMessage(8202, 0);
				break;

			case START_TEST :
				ErrorHandler.sendMessage(8208);
				break;
			case READ_MACHINEID :
				break;
			case MODIFY_CORRECTION_CODE :
				ErrorHandler.sendMessage(8203,
						Byte.valueOf(frameBuffer[5]));
				break;
			case SHUTDOWN_MACHINE : 
				if(frameBuffer[4] == 1)
					ErrorHandler.sendMessage(8204, 1);
				else
					ErrorHandler.sendMessage(8204, 0);
				break;
			// the meter echoes the time it was set to in bytes 11..15
			case SETTING_TIME : 
				int d[] = new int[5];
				byte[] dd = new byte[5];
				System.arraycopy(frameBuffer, 11, dd, 0, 5);
				d[0] = dd[0] & 0xff;
				d[1] = dd[1] & 0xff;
				d[2] = dd[2] & 0xff;
				d[3] = dd[3] & 0xff;
				d[4] = dd[4] & 0xff;
				ErrorHandler.sendMessage(8200,
						dd);
				break;
			// ===============================WX
			case DATA_SYNC :
				{
					int id=0;
					float blood=0f;
					Date createTimeDs;
					// The length byte picks the layout again. In both layouts the first two
					// payload bytes are a big-endian record number. A length of 16 adds seconds
					// and moves the glucose to bytes 8 and 9, while other lengths keep it at 7 and
					// 8.
					int header1=frameBuffer[0]&0xff;
					byte[] dataDs;
					if(header1==0x10)
					{
						dataDs = new byte[12];
						System.arraycopy(frameBuffer, 4, dataDs, 0, 12);
						id = ((dataDs[0] & 0xff) << 8)+(dataDs[1] & 0xff);
						int year1 = (dataDs[2] & 0xff) + 100;
						int month1 = dataDs[3] & 0xff;
						int day1 = dataDs[4] & 0xff;
						int hour1 = dataDs[5] & 0xff;
						int minute1 = dataDs[6] & 0xff;
						int second1 = dataDs[7] & 0xff;
						createTimeDs= new Date(year1, month1 - 1,
								day1, hour1, minute1, second1);
						float sugarBloodDs = (float) ((((dataDs[8] & 0xff) << 8) + (dataDs[9] & 0xff)) / 10.0);
						blood=sugarBloodDs;
					}
					else{
						dataDs = new byte[10];
						System.arraycopy(frameBuffer, 4, dataDs, 0, 10);
						id = ((dataDs[0] & 0xff) << 8)+(dataDs[1] & 0xff);
						int year1 = (dataDs[2] & 0xff) + 100;
						int month1 = dataDs[3] & 0xff;
						int day1 = dataDs[4] & 0xff;
						int hour1 = dataDs[5] & 0xff;
						int minute1 = dataDs[6] & 0xff;
						createTimeDs= new Date(year1, month1 - 1,
								day1, hour1, minute1);
						float sugarBloodDs = (float) ((((dataDs[7] & 0xff) << 8) + (dataDs[8] & 0xff)) / 10.0);
						blood=sugarBloodDs;
					}
					BloodSugarData bloodSugarDS=new BloodSugarData();
					bloodSugarDS.setCreatTime(createTimeDs);
					bloodSugarDS.setBloodSugarValue(blood);
					bloodSugarDS.setIsHistory("-1");
					bloodSugarDS.setDataNum(id);
					ErrorHandler.sendMessage(8206, bloodSugarDS);
					break;
				}
			default :
				// Unknown command bytes return false; every handled case returns true.
				return ret;
		}
		return true;
	}

	private static int frameIndex = 0;

	private static boolean running = false;

	// 帧长度与首字节一致时才处理该帧
	private static boolean checkFrame( byte[] frameBuffer,int length) {
		boolean result = false;

		// The byte cast compares the count of stored bytes with the length byte the frame
		// announced.
		if ((byte) length == frameBuffer[0]) {
			handleFrame(frameBuffer);
			result = true;
		}
		return result;
	}

	private static final int BUFFER_SIZE = 1000;
	private static int readPos = 0;
	private static int writePos = 0;
	/**
	 * Only the first 8 bytes are copied; records longer than 8 use the 14-byte layout with seconds
	 * and glucose at bytes 6 and 7, while 8-byte records have glucose at 5 and 6.
	 */
	private static BloodSugarData parseHistoryRecord(byte[] data) {
		BloodSugarData bsd = null;
		int length = data.length;
		byte[] datas = new byte[length];
		System.arraycopy(data, 0, datas, 0, 8);
		int year = (datas[0] & 0xff) + 100;
		int month = datas[1] & 0xff;
		int day = datas[2] & 0xff;
		int hour = datas[3] & 0xff;
		int minute = datas[4] & 0xff;
		int second =0;
		Date date;
		int highByte;
		int lowByte;
		if(length>8)
		{
			//包长是14的
			second= datas[5] & 0xff;
			date=new Date(year, --month, day, hour, minute, second);
			highByte = (datas[6] & 0xff) << 8;
			lowByte = (datas[7] & 0xff);
		}
		else
		{
			//包长是8的
			date=new Date(year, --month, day, hour, minute);
			highByte = (datas[5] & 0xff) << 8;
			lowByte = (datas[6] & 0xff);
		}
		float blood = (float) ((highByte+lowByte) / 10.0);
		bsd = new BloodSugarData();
		bsd.setCreatTime(date);
		bsd.setBloodSugarValue(blood);
		bsd.setIsHistory("1");
		return bsd;

	}
	public static boolean isRunning() {
		return running;
	}

	public static void stop() {
		running = false;
	}

	private static int frameId = 0;

	// 清空接收缓冲: on the thread that starts the loop's thread, before its reader can enqueue. A frame
	// cut off with the last link is dropped with it, so the parsers start again at a frame header.
	public static void clearReceived() {
		writePos = 0;
		readPos = 0;
		parseState = SerialParseState.SYN_FE;
		ProtobufCommand.clearParser();
	}

	/**
	 * Blocks the calling thread, handling at most one byte per 10 ms pass until stop clears
	 * running; interrupts are ignored.
	 */
	public static void run() {
		running = true;
		while (running) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {

			}
			processNextByte();
		}
	}

	public static void enqueueData(byte[] data, int length,String uuid) {
		LogUtil.log("SN_ReceiveLib", HexUtil.toHex(data));
		if (!AppConfig.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)) {
			// A chunk that would reach the end is split: with writePos 990 and length 20, 10 bytes
			// land at 990 to 999, 10 at 0 to 9, and writePos becomes 10.
			if(writePos+length<BUFFER_SIZE)
			{
				System.arraycopy(data, 0, ringBuffer, writePos, length);
				writePos+=length;
			}
			else
			{
				int wrapped=(writePos+length)-BUFFER_SIZE;
				System.arraycopy(data, 0, ringBuffer, writePos, length-wrapped);
				System.arraycopy(data,length-wrapped, ringBuffer, 0, wrapped);
				writePos=wrapped;
			}
		} else {
			GattCharacteristic.onNotification(data,uuid);
		}
	}

	private static byte[] ringBuffer = new byte[1000];

	private static void processNextByte() {
		// Equal positions mean the ring is empty; readPos wraps to 0 after index 999.
		if (readPos != writePos) {
			BleProtocol parser=BleProtocol.getInstance(AppConfig.protocolVersion);
			parser.sendRawByte(ringBuffer[readPos++]);
			if (readPos >= BUFFER_SIZE) {
				readPos = 0;
			}
		}
	}
}
