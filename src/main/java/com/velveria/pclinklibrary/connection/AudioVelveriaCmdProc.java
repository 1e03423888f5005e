/*
 * Turns byte packets from a measuring device into calls on a parseDataListener. The caller sets
 * the reply it expects with setStatus and passes each received packet to parseData. parseData
 * checks length and checksum, handles a few packet kinds in any status, then decodes by the
 * current status and byte 1, and most branches set status back to Idle. Results go through
 * ProcHandler: each sendMsg overload packs the values into a Bundle and posts it, and
 * handleMessage later calls the matching listener method. parseDataStep and lastCmd26Idx persist
 * across calls so that a repeated packet does not fire its event twice.
 */
package com.velveria.pclinklibrary.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No method is synchronized: status, parseDataStep and lastMeasureValueMap are plain fields shared
 * by parseData, setStatus and reInit.
 */
public class AudioVelveriaCmdProc {
	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
	 * creates this object, and that thread must have one. Every listener call runs there, after
	 * parseData has returned.
	 */
	private ProcHandler procHandler;
	private MeasureStatus status;
	/**
	 * INIT is decoded the same way as Idle. None and RequestCode have no case in parseData, so in
	 * those states only the checks before the switch act.
	 */
	enum MeasureStatus {
		INIT,
		None,
		WakeUp,
		Sleep,
		RequestTemperature,
		RequestCode,
		BgmMeasure,
		ReadMeasureValue,
		ClearStatus,
		QueryError,
		PullOutStrip,
		BgmRest,
		GetProjectCode,
		GetSerialNumber1,
		GetSerialNumber2,
		Idle,
		FWVersion,
		StripType,
		CodeCard
	};
	/**
	 * The GetSerialNumber1 reply sets the first eight hex digits and the GetSerialNumber2 reply
	 * appends eight more, so the full number needs both replies in that order.
	 */
	private String serialNo;
	/**
	 * Progress marker. An event fires only when the step is below its threshold, and firing raises
	 * the step, so a repeated packet is reported once. The thresholds are 1 for firmware, 2-3 for
	 * serial, 4 for project code, 5-9 for strip events, 10 for temperature, 11-13 for measuring
	 * and result, and 14 and up for values. 99 marks an error and 0 a reset.
	 */
	private int parseDataStep;
	private boolean isAudioModule;
	/**
	 * Holds the step at which reading values timed out. The branches that test offsets +1 to +4
	 * from it act only while it is above 13.
	 */
	private int lastCmd26Idx = 0;
	// 每筆量測封包重複收到的次數
	private Map<String, Integer> lastMeasureValueMap;

	/**
	 * What codes posted to ProcHandler, each handled by one listener call.
	 */
	private final int MESSAGE_ON_ERROR = 0;
	private final int MESSAGE_ON_STRIP_INSERT = 1;
	private final int MESSAGE_ON_STRIP_INSERT2 = 2;
	private final int MESSAGE_ON_STRIP_TYPE = 3;
	private final int MESSAGE_ON_STRIP_PULL_OUT = 4;
	private final int MESSAGE_ON_RESULT_AVAILABLE = 5;
	private final int MESSAGE_ON_CODE_CARD = 6;
	private final int MESSAGE_ON_BGM_WAKEUP = 7;
	private final int MESSAGE_ON_READ_TEMPERATURE_VALUE = 8;
	private final int MESSAGE_ON_READ_VALUE = 9;
	private final int MESSAGE_ON_READ_VALUE_TIMEOUT = 10;
	private final int MESSAGE_ON_BGM_MEASURING = 11;
	private final int MESSAGE_ON_SLEEP = 12;
	private final int MESSAGE_ON_CLEAR = 13;
	private final int MESSAGE_ON_RESET = 14;
	private final int MESSAGE_ON_PROJECT_CODE = 15;
	private final int MESSAGE_ON_SERIAL_NUMBER1 = 16;
	private final int MESSAGE_ON_SERIAL_NUMBER2 = 17;
	private final int MESSAGE_ON_FW_VERSION = 18;
	private final int MESSAGE_ON_STRIP_PULL_OUT2 = 19;
	private final int MESSAGE_ON_CODE_CARD_REMOVE = 20;

	/**
	 * Bundle keys. handleMessage reads every key for every message, and a key the message did not
	 * set reads as false, 0, 0.0 or null.
	 */
	private final String MESSAGE_PARAM_LIST = "MESSAGE_PARAM_LIST";
	private final String MESSAGE_PARAM_BOOL1 = "MESSAGE_PARAM_BOOL1";
	private final String MESSAGE_PARAM_FLOAT1 = "MESSAGE_PARAM_FLOAT1";
	private final String MESSAGE_PARAM_INT1 = "MESSAGE_PARAM_INT1";
	private final String MESSAGE_PARAM_INT2 = "MESSAGE_PARAM_INT2";
	private final String MESSAGE_PARAM_STR1 = "MESSAGE_PARAM_STR1";
	private final String MESSAGE_PARAM_STR2 = "MESSAGE_PARAM_STR2";

	private class ProcHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The timeout message carries no Bundle, so getData yields an empty one and list is
			// null, and that case passes no packet.
			List<Byte> list = (List<Byte>) msg.getData().getSerializable(MESSAGE_PARAM_LIST);
			boolean bool1 = msg.getData().getBoolean(MESSAGE_PARAM_BOOL1);
			float float1 = msg.getData().getFloat(MESSAGE_PARAM_FLOAT1);
			int int1 = msg.getData().getInt(MESSAGE_PARAM_INT1);
			int int2 = msg.getData().getInt(MESSAGE_PARAM_INT2);
			String str1 = msg.getData().getString(MESSAGE_PARAM_STR1);
			String str2 = msg.getData().getString(MESSAGE_PARAM_STR2);

			switch(msg.what) {
				case MESSAGE_ON_ERROR:
					mListener.OnError(list, int1);
					break;
				case MESSAGE_ON_STRIP_INSERT:
					// The Idle 0x21/0x41 branch reports true here, and the check on 0x42/0x00
					// before the switch reports false.
					mListener.OnStripInsert(list, true);
					break;
				case MESSAGE_ON_STRIP_INSERT2:
					mListener.OnStripInsert(list, false);
					break;
				case MESSAGE_ON_STRIP_TYPE:
					mListener.OnStripType(list);
					break;
				case MESSAGE_ON_STRIP_PULL_OUT:
					// bool1 is true, as sent by the Idle-state pull-out branch.
					mListener.OnStripPullOut(list, bool1);
					break;
				case MESSAGE_ON_RESULT_AVAILABLE:
					mListener.OnResultAvailable(list);
					break;
				case MESSAGE_ON_CODE_CARD:
					mListener.OnCodeCard(list);
					break;
				case MESSAGE_ON_BGM_WAKEUP:
					mListener.OnBgmWakeUp(list);
					break;
				case MESSAGE_ON_READ_TEMPERATURE_VALUE:
					mListener.OnReadTemperatureValue(list, float1, int2);
					break;
				case MESSAGE_ON_READ_VALUE:
					mListener.OnReadValue(list, int1, int2);
					break;
				case MESSAGE_ON_READ_VALUE_TIMEOUT:
					mListener.OnReadValueTimeout();
					break;
				case MESSAGE_ON_BGM_MEASURING:
					mListener.OnBgmMeasuring(list);
					break;
				case MESSAGE_ON_SLEEP:
					mListener.OnSleep(list);
					break;
				case MESSAGE_ON_CLEAR:
					mListener.OnClear(list);
					break;
				case MESSAGE_ON_RESET:
					mListener.OnReset(list);
					break;
				case MESSAGE_ON_PROJECT_CODE:
					mListener.OnProjectCode(list, str1, str2, int1);
					break;
				case MESSAGE_ON_SERIAL_NUMBER1:
					mListener.OnSerialNumber1(list, str1);
					break;
				case MESSAGE_ON_SERIAL_NUMBER2:
					mListener.OnSerialNumber2(list, str1);
					break;
				case MESSAGE_ON_FW_VERSION:
					mListener.OnFWVersion(list);
					break;
				case MESSAGE_ON_STRIP_PULL_OUT2:
					// The one-argument form comes from the PullOutStrip state.
					mListener.OnStripPullOut(list);
					break;
				case MESSAGE_ON_CODE_CARD_REMOVE:
					mListener.OnCodeCardRemove(list);
					break;
				default:
					break;
			}
		}
	}
	
	public interface parseDataListener {
		/**
		 * 錯誤訊息
		 * @param errCode [錯誤代碼]
		 */
		public void OnError(List<Byte> list, int errCode);
		/**
		 * 試片插入
		 * @param isStripInsert [指是否偵測到試片插入]
		 */
		public void OnStripInsert(List<Byte> list, boolean isStripInsert);
		/**
		 * 試片類型訊息
		 */
		public void OnStripType(List<Byte> list);
		/**
		 * 拔出試片
		 */
		public void OnStripPullOut(List<Byte> list, boolean isQA);
		public void OnStripPullOut(List<Byte> list);
		/**
		 * 量測結果已經準備好
		 */
		public void OnResultAvailable(List<Byte> list);
		/**
		 * 啟動碼
		 */
		public void OnCodeCard(List<Byte> list);
		/**
		 * Sent when a CodeCard-state 0x21 reply has type 0x01 after a read timeout.
		 */
		public void OnCodeCardRemove(List<Byte> list);
		/**
		 * 血糖計喚醒
		 */
		public void OnBgmWakeUp(List<Byte> list);
		/**
		 * 量測中
		 */
		public void OnBgmMeasuring(List<Byte> list);
		/**
		 * 清除狀態
		 */
		public void OnClear(List<Byte> list);
		/**
		 * 測值狀態
		 * @param value [血糖値]
		 * @param type [type值]
		 */
		public void OnReadValue(List<Byte> list, int value, int type);
		/**
		 * 體溫狀態
		 * @param value [體溫値]
		 * @param AD [AD値]
		 */
		public void OnReadTemperatureValue(List<Byte> list, float value, int AD);
		/**
		 * 讀取量測值逾時
		 */
		public void OnReadValueTimeout();
		/**
		 * 進入睡眠模式
		 */
		public void OnSleep(List<Byte> list);
		/**
		 * 血糖計重啟
		 */
		public void OnReset(List<Byte> list);
		/**
		 * 專案碼
		 * @param projectCode [專案碼]
		 * @param SSID [子型號]
		 * @param userNumber [使用者號碼]
		 * */
		public void OnProjectCode(List<Byte> list, String projectCode, String SSID, int userNumber);
		/**
		 * 取得序列號碼前半段
		 */
		public void OnSerialNumber1(List<Byte> list, String SSID);
		/**
		 * 取得完整序列號碼
		 */
		public void OnSerialNumber2(List<Byte> list, String SSID);
		/**
		 * 韌體版本
		 */
		public void OnFWVersion(List<Byte> list);
	}
	private parseDataListener mListener;
	
	/**
	 * Starts in FWVersion, so the first packet is decoded as the firmware reply.
	 */
	public AudioVelveriaCmdProc(parseDataListener listener) {
		mListener = listener;
		status = MeasureStatus.FWVersion;
		procHandler = new ProcHandler();
		parseDataStep = 0;
		lastMeasureValueMap = new HashMap<String, Integer>();
	}

	/**
	 * Returns to the FWVersion start state and clears progress. lastCmd26Idx keeps its value, so
	 * offsets from an earlier timeout still apply.
	 */
	public void reInit() {
		status = MeasureStatus.FWVersion;
		parseDataStep = 0;
		lastMeasureValueMap = new HashMap<String, Integer>();
	}
	
	/**
	 * Most branches drop back to Idle, so the caller sets the expected reply again before each
	 * request.
	 */
	public void setStatus(MeasureStatus status) {
		this.status = status;
	}

	public MeasureStatus getStatus() {
		return this.status;
	}

	/**
	 * Returns the smallest repeat count in the map, or 0 when the map is empty, and never more
	 * than 99. With {A:2, B:0} it returns 0, so one fresh packet is enough to hold off the
	 * timeout.
	 */
	private int getMinMapCnt() {
		if (lastMeasureValueMap.isEmpty())
			return 0;

		Collection<Integer> col = lastMeasureValueMap.values();
		int itemMinValue = 99;
		for (int item : col) {
			if (item < itemMinValue)
				itemMinValue = item;
		}
		return itemMinValue;
	}

	/**
	 * Byte 1 selects the reply kind and bytes 2-5 carry its data. The list itself goes to the
	 * listener unchanged.
	 */
	public void parseData(List<Byte> byteList) {

		// A short or failing packet sets status to Idle, which drops a pending request, so its
		// real reply is then decoded as Idle.
		if (byteList.size() < 8) {
			status = MeasureStatus.Idle;
			return ;
		}

		// 倒數第二個位元組為0xA5時略過校驗碼檢查
		if ((AudioVelveriaCmdProc.byteToInt(byteList.get(byteList.size() - 2)) != 165) && !AudioProcess.confirmCheckSum(byteList)) {
			status = MeasureStatus.Idle;
			return ;
		}

		int SOH = AudioVelveriaCmdProc.byteToInt(byteList.get(1));
		int STX = AudioVelveriaCmdProc.byteToInt(byteList.get(2));
		// valueLo reads the same byte as STX. STX is used where byte 2 is a sub-code, and valueLo
		// where it is the low half of a 16-bit value.
		int valueLo = AudioVelveriaCmdProc.byteToInt(byteList.get(2));
		int valueHi = AudioVelveriaCmdProc.byteToInt(byteList.get(3));
		int type = AudioVelveriaCmdProc.byteToInt(byteList.get(4));

		// An 0x2E reply forces QueryError and does not return, so the switch below reports this
		// same packet through OnError at once. Step 99 blocks a repeat until the step is reset.
		if ((SOH == 0x2E) && (status != MeasureStatus.PullOutStrip) && parseDataStep < 99) {
			parseDataStep = 99;
			status = MeasureStatus.QueryError;
		}
		// == binds tighter than &, so this is two booleans joined without short-circuit: type bits
		// 0x20 and 0x40 are clear while measuring. Type 0x41 has bit 0x40 set (0x41 & 0x60 =
		// 0x40), so it does not match.
		if ((SOH == 0x21) && (type & 0x60) == 0 & (status == MeasureStatus.BgmMeasure)) {
			status = MeasureStatus.PullOutStrip;

			sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, 0x28, MESSAGE_PARAM_LIST, byteList);
			return ;
		} else if (SOH == 0x42 && STX == 0x2C) {
			if (lastCmd26Idx > 13 && parseDataStep < lastCmd26Idx + 1) {
				parseDataStep = lastCmd26Idx + 1;
				status = MeasureStatus.PullOutStrip;
				sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, 0x28, MESSAGE_PARAM_LIST, byteList);
			}
			return ;
		} else if (SOH == 0x42 && STX == 0x00 && status == MeasureStatus.Idle) {
			// Because step 99 is accepted as well, a strip insert that follows an error is
			// reported again.
			if (parseDataStep == 99 || parseDataStep < 8) {
				parseDataStep = 8;
				sendMsg(MESSAGE_ON_STRIP_INSERT2, MESSAGE_PARAM_LIST, byteList);
			}
			return ;
		}

		// A packet whose byte 1 does not fit the current status is ignored, and status stays
		// unchanged.
		switch (status) {

			case ClearStatus:
				if ((SOH == 0x31)) {
					status = MeasureStatus.Idle;
					sendMsg(MESSAGE_ON_CLEAR, MESSAGE_PARAM_LIST, byteList);
				}
				break;

			case BgmMeasure:
				if (SOH == 0x42) {
					// STX 0x1A ends measuring at step 12 and returns to Idle. STX 0x00 reports
					// once at step 11 and keeps status at BgmMeasure. A 0x1A that arrives at step
					// 12 or later falls to the step-11 check and is ignored.
					if (STX == 0x00 || STX == 0x1A) {

						if (STX == 0x1A  && parseDataStep < 12) {
							parseDataStep = 12;
							status = MeasureStatus.Idle;
							sendMsg(MESSAGE_ON_BGM_MEASURING, MESSAGE_PARAM_LIST, byteList);
							break;
						}

						if (parseDataStep < 11) {
							parseDataStep = 11;
							sendMsg(MESSAGE_ON_BGM_MEASURING, MESSAGE_PARAM_LIST, byteList);
						}
					}
				}
				break;


			case INIT:
			case Idle:
				// In Idle, byte 4 of an unsolicited 0x21 packet names the event, and an 0x2C
				// packet reports the strip type.
				switch (SOH) {
					case 0x21:
						switch (type) {
							case 0x00:
							case 0x01:
							case 0x03:
								// Also fires when the step still equals lastCmd26Idx, that is,
								// right after a read timed out.
								if (parseDataStep < 5 || (parseDataStep == lastCmd26Idx && lastCmd26Idx > 13)) {
									parseDataStep = 5;

									sendMsg(MESSAGE_ON_STRIP_PULL_OUT, MESSAGE_PARAM_BOOL1, true, MESSAGE_PARAM_LIST, byteList);
								}
								break;
							case 0x04:
							case 0x44:
								if (parseDataStep < 99) {
									parseDataStep = 99;
									// 40 is 0x28, the same code that the pull-out checks before
									// the switch send.
									sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, 40, MESSAGE_PARAM_LIST, byteList);
								}
								break;
							case 0x41:
								if (parseDataStep < 9) {
									parseDataStep = 9;

									sendMsg(MESSAGE_ON_STRIP_INSERT, MESSAGE_PARAM_LIST, byteList);
								}
								break;
							case 0x42:
								if (parseDataStep < 13) {
									parseDataStep = 13;
									sendMsg(MESSAGE_ON_RESULT_AVAILABLE, MESSAGE_PARAM_LIST, byteList);
								}
								break;

							case 0x81:
								// Acts only after a read timeout. It sets the step to
								// lastCmd26Idx+2, which the StripType and PullOutStrip cases test
								// later.
								if (lastCmd26Idx > 13) {
									if (parseDataStep < lastCmd26Idx + 2) {
										parseDataStep = lastCmd26Idx + 2;
										sendMsg(MESSAGE_ON_CODE_CARD, MESSAGE_PARAM_LIST, byteList);
									}
								}

								break;

							default:
								break;
						}
						break;
					default:
						if (SOH == 0x2C && parseDataStep < 6) {
							parseDataStep = 6;
							sendMsg(MESSAGE_ON_STRIP_TYPE, MESSAGE_PARAM_LIST, byteList);
						}
						break;
				}


				break;
			case WakeUp:
				if(SOH == 0x21) {
					// Any of these four types confirms the wake-up. Any other type leaves status
					// at WakeUp.
					switch (type) {
						case 0x00:
						case 0x01:
						case 0x03:
						case 0x41:
							status = MeasureStatus.Idle;
							sendMsg(MESSAGE_ON_BGM_WAKEUP, MESSAGE_PARAM_LIST, byteList);

							break;
						default:
							break;
					}
				}
				break;

			case Sleep:
				if (SOH == 0x50) {
					status = MeasureStatus.Idle;
					sendMsg(MESSAGE_ON_SLEEP, MESSAGE_PARAM_LIST, byteList);
				}
				break;

			case RequestTemperature:
				if (SOH == 0x44 && parseDataStep < 10) {
					parseDataStep = 10;
					status = MeasureStatus.Idle;
					// Bytes 3:2 hold tenths and bytes 5:4 form the second value. For bytes 2..5 =
					// 6E 01 34 12 this gives 0x016E = 366, so 36.6, and 0x1234.
					float value = ((valueHi << 8) | valueLo) / 10.0F;
					type = (AudioVelveriaCmdProc.byteToInt(byteList.get(5)) << 8) | type;
					sendMsg(MESSAGE_ON_READ_TEMPERATURE_VALUE, MESSAGE_PARAM_FLOAT1, value, MESSAGE_PARAM_INT2, type, MESSAGE_PARAM_LIST, byteList);
				}
				break;
			case ReadMeasureValue:
				// Each 0x26 packet is counted in lastMeasureValueMap under its list's toString, so
				// packets with equal contents count as the same packet.
				if (SOH == 0x26) {

					int itemIdx;

						itemIdx = getMinMapCnt();


					// 同一筆量測值重複收到3次以上即視為逾時
					if (itemIdx >= 3) {
						// Saving the step here is what enables the lastCmd26Idx+N branches.
						lastCmd26Idx = parseDataStep;
						lastMeasureValueMap.clear();
						status = MeasureStatus.Idle;
							sendMsg(MESSAGE_ON_READ_VALUE_TIMEOUT);
						break;
					}

					// The first value after a reset starts the map afresh at step 14.
					if (parseDataStep < 14) {
						parseDataStep = 14;

						if (lastMeasureValueMap.size() > 0)
							lastMeasureValueMap.clear();
						lastMeasureValueMap.put(byteList.toString(), 0);
					} else if (lastMeasureValueMap.containsKey(byteList.toString())) {
						itemIdx = getMinMapCnt() + 1;
						lastMeasureValueMap.put(byteList.toString(), itemIdx);
						if (itemIdx >= 3)
							break;
					} else {
						// Each new packet contents moves the step up by one.
						lastMeasureValueMap.put(byteList.toString(), 0);
						parseDataStep += 1;
					}


					// Bytes 3:2 hold the value, so 7B 00 gives 123.
					int value = ((valueHi << 8) | valueLo);
					// Bits 7..2 of byte 5 give the raw type code, which is mapped to 0-14. For
					// example, 0xC4 gives 0x31, and 0x31 - 46 gives 3.
					type = (AudioVelveriaCmdProc.byteToInt(byteList.get(5)) & 0xFC) >> 2;
					switch (type) {
						case 0x00:
							type = 0;
							break;
						case 0x07:
							type = 1;
							break;
						case 0x08:
						case 0x09:
							type += 3;
							break;
						case 0x30:
						case 0x31:
						case 0x32:
						case 0x33:
						case 0x34:
						case 0x35:
						case 0x36:
						case 0x37:
							type -= 46;
							break;
						case 0x38:
						case 0x39:
							type -= 43;
							break;
						default:
							type = 10;
							break;
					}

					// Status returns to Idle after each value, so the caller must set
					// ReadMeasureValue again before the next 0x26 packet is decoded.
					status = MeasureStatus.Idle;


					sendMsg(MESSAGE_ON_READ_VALUE, MESSAGE_PARAM_INT1, value, MESSAGE_PARAM_INT2, type, MESSAGE_PARAM_LIST, byteList);

				} else if (SOH == 0x42) {
					// A 0x42 reply while reading values resets progress.
					parseDataStep = 0;
					status = MeasureStatus.Idle;
					lastMeasureValueMap.clear();
				}
				break;

			case QueryError:
				if (SOH == 0x2E) {
					status = MeasureStatus.Idle;
					int error_code = AudioVelveriaCmdProc.byteToInt(byteList.get(2));
					sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, error_code, MESSAGE_PARAM_LIST, byteList);

				}
				break;

			case PullOutStrip:
				if (SOH == 0x21) {
					if (type == 0x04 || type == 0x01) {
						// Step 99 means the pull-out follows an error, so the state resets without
						// a message. Otherwise OnStripPullOut(list) is sent and status stays
						// PullOutStrip.
						if (parseDataStep == 99) {
							parseDataStep = 0;
							status = MeasureStatus.Idle;
						} else {
							sendMsg(MESSAGE_ON_STRIP_PULL_OUT2, MESSAGE_PARAM_LIST, byteList);
							// After the code card (step lastCmd26Idx+2), the step returns to 0.
							if (lastCmd26Idx > 13 && parseDataStep == lastCmd26Idx+2)
								parseDataStep = 0;

						}
					}

				} else if (SOH == 0x42) {
					// 0x42 leaves PullOutStrip and restarts progress.
					status = MeasureStatus.Idle;
					parseDataStep = 0;
				}

				break;

			case BgmRest:
				if(SOH == 0xB0)	{
					status = MeasureStatus.Idle;
					sendMsg(MESSAGE_ON_RESET, MESSAGE_PARAM_LIST, byteList);
				}
				break;
			case GetProjectCode:
				if (SOH == 0x24 && parseDataStep < 4) {
					parseDataStep = 4;
					status = MeasureStatus.Idle;

					valueHi = AudioVelveriaCmdProc.byteToInt(byteList.get(3));
					valueLo = AudioVelveriaCmdProc.byteToInt(byteList.get(2));
					// Byte 3 and byte 2 become four hex digits: 0x12 and 0x34 give "1234". Byte 4
					// is sent as decimal text and byte 5 as an int.
					String ssid = String.format("%02x%02x", valueHi, valueLo);

					int model = AudioVelveriaCmdProc.byteToInt(byteList.get(4));
					String subModel = String.format("%d", model);

					int userNumber = AudioVelveriaCmdProc.byteToInt(byteList.get(5));

					sendMsg(MESSAGE_ON_PROJECT_CODE, MESSAGE_PARAM_STR1, ssid, MESSAGE_PARAM_STR2, subModel, MESSAGE_PARAM_INT1, userNumber, MESSAGE_PARAM_LIST, byteList);
				}
				break;
			case GetSerialNumber1:
				if (SOH == 0x27 && parseDataStep < 2) {
					parseDataStep = 2;
					status = MeasureStatus.Idle;

					valueLo = AudioVelveriaCmdProc.byteToInt(byteList.get(2));
					valueHi = AudioVelveriaCmdProc.byteToInt(byteList.get(3));
					int type44 = AudioVelveriaCmdProc.byteToInt(byteList.get(4));
					int userNumber = AudioVelveriaCmdProc.byteToInt(byteList.get(5));
					// Bytes 5, 4, 3, 2 are written as hex in that order, so bytes 2..5 = 04 03 02
					// 01 give "01020304".
					String tmpStr = String.format("%02x%02x%02x%02x", userNumber, type44, valueHi, valueLo);
					serialNo = tmpStr;
					sendMsg(MESSAGE_ON_SERIAL_NUMBER1, MESSAGE_PARAM_STR1, serialNo, MESSAGE_PARAM_LIST, byteList);
				}
				break;
			case GetSerialNumber2:
				if (SOH == 0x28 && parseDataStep < 3) {
					parseDataStep = 3;
					status = MeasureStatus.Idle;

					valueLo = AudioVelveriaCmdProc.byteToInt(byteList.get(2));
					valueHi = AudioVelveriaCmdProc.byteToInt(byteList.get(3));
					int type44 = AudioVelveriaCmdProc.byteToInt(byteList.get(4));
					int userNumber = AudioVelveriaCmdProc.byteToInt(byteList.get(5));
					String tmpStr = String.format("%02x%02x%02x%02x", userNumber, type44, valueHi, valueLo);
					// The prefix comes from the GetSerialNumber1 reply, which has to arrive first.
					serialNo = serialNo  + tmpStr;
					sendMsg(MESSAGE_ON_SERIAL_NUMBER2, MESSAGE_PARAM_STR1, serialNo, MESSAGE_PARAM_LIST, byteList);
				}
				break;
			case FWVersion:

				// Status stays FWVersion after the firmware reply. A later 0x42 reply moves it to
				// Idle with step 0.
				if (SOH == 0x29) {
					if (parseDataStep < 1) {
						parseDataStep = 1;
						sendMsg(MESSAGE_ON_FW_VERSION, MESSAGE_PARAM_LIST, byteList);
					}
				} else if (SOH == 0x42) {
					parseDataStep = 0;
					status = MeasureStatus.Idle;
				}
				break;
			case StripType:
				if (SOH == 0x2C) {
					// Type 0 is not reported before step 7. After a read timeout, a strip type at
					// step lastCmd26Idx+2 is reported once more and moves the step to +3.
					if (parseDataStep < 7) {
						if (type > 0) {
							parseDataStep = 7;
							sendMsg(MESSAGE_ON_STRIP_TYPE, MESSAGE_PARAM_LIST, byteList);
						}
					} else if (lastCmd26Idx > 13 && parseDataStep == lastCmd26Idx + 2) {
						parseDataStep = lastCmd26Idx + 3;
						sendMsg(MESSAGE_ON_STRIP_TYPE, MESSAGE_PARAM_LIST, byteList);
					}
				}
				break;
			case CodeCard:
				// The last step of the chain after a timeout, at lastCmd26Idx+4.
				if (SOH == 0x21 && type == 0x01 && lastCmd26Idx > 13 && parseDataStep < lastCmd26Idx + 4) {
					parseDataStep = lastCmd26Idx + 4;
					sendMsg(MESSAGE_ON_CODE_CARD_REMOVE, MESSAGE_PARAM_LIST, byteList);
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * Maps a signed byte to 0-255, so -91 gives 165 (0xA5) and -1 gives 255.
	 */
	public static int byteToInt(byte byteNumber) {
		return byteNumber < 0 ? byteNumber + 256 : byteNumber;
	}

	/**
	 * Each overload posts a message rather than calling the listener, so callbacks are queued in
	 * order. The explicit cast throws ClassCastException if the list is not Serializable.
	 */
	private void sendMsg(int messageCode, String paramString, List<Byte> list) {
		Message message = procHandler.obtainMessage(messageCode);
		Bundle bundle = new Bundle();
		bundle.putSerializable(paramString, (Serializable) list);
		message.setData(bundle);
		procHandler.sendMessage(message);
	}
	
	private void sendMsg(int messageCode, String paramBoolName, boolean paramBool, String paramString, List<Byte> list) {
		Message message = procHandler.obtainMessage(messageCode);
		Bundle bundle = new Bundle();
		bundle.putBoolean(paramBoolName, paramBool);
		bundle.putSerializable(paramString, (Serializable) list);
		message.setData(bundle);
		procHandler.sendMessage(message);
	}
	
	private void sendMsg(int messageCode, String paramIntName, int paramInt, String paramString, List<Byte> list) {
		Message message = procHandler.obtainMessage(messageCode);
		Bundle bundle = new Bundle();
		bundle.putInt(paramIntName, paramInt);
		bundle.putSerializable(paramString, (Serializable) list);
		message.setData(bundle);
		procHandler.sendMessage(message);
	}
	
	private void sendMsg(int messageCode, String paramFloatName, float paramFloat, String paramIntName, int paramInt, String paramString, List<Byte> list) {
		Message message = procHandler.obtainMessage(messageCode);
		Bundle bundle = new Bundle();
		bundle.putFloat(paramFloatName, paramFloat);
		bundle.putInt(paramIntName, paramInt);
		bundle.putSerializable(paramString, (Serializable) list);
		message.setData(bundle);
		procHandler.sendMessage(message);
	}
	
	/**
	 * Used only for the read timeout, which carries no data.
	 */
	private void sendMsg(int messageCode) {
		Message message = procHandler.obtainMessage(messageCode);
		procHandler.sendMessage(message);
	}
	
	private void sendMsg(int messageCode, String paramIntName, int paramInt1, String paramIntName2, int paramInt2, String paramString, List<Byte> list) {
		Message message = procHandler.obtainMessage(messageCode);
		Bundle bundle = new Bundle();
		bundle.putInt(paramIntName, paramInt1);
		bundle.putInt(paramIntName2, paramInt2);
		bundle.putSerializable(paramString, (Serializable) list);
		message.setData(bundle);
		procHandler.sendMessage(message);
	}
	
	private void sendMsg(int messageCode, String paramStr1Name, String paramStr1, String paramString, List<Byte> list) {
		Message message = procHandler.obtainMessage(messageCode);
		Bundle bundle = new Bundle();
		bundle.putString(paramStr1Name, paramStr1);
		bundle.putSerializable(paramString, (Serializable) list);
		message.setData(bundle);
		procHandler.sendMessage(message);
	}
	
	private void sendMsg(int messageCode, String paramStr1Name, String paramStr1, String paramStr2Name, String paramStr2, String paramIntName, int paramInt, String paramString, List<Byte> list) {
		Message message = procHandler.obtainMessage(messageCode);
		Bundle bundle = new Bundle();
		bundle.putString(paramStr1Name, paramStr1);
		bundle.putString(paramStr2Name, paramStr2);
		bundle.putInt(paramIntName, paramInt);
		bundle.putSerializable(paramString, (Serializable) list);
		message.setData(bundle);
		procHandler.sendMessage(message);
	}
}
