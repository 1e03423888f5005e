package com.dortano.proto;

import com.b.a.ej;
import com.b.a.en;
import com.b.a.ep;
import com.b.a.er;
import com.b.a.ex;
import com.b.a.fm;
import com.b.a.gc;
import com.b.a.gd;
import com.b.a.gf;
import com.b.a.gq;
import com.b.a.hs;
import com.b.a.hu;

import java.io.IOException;

public final class DeviceStatus extends en implements
		DeviceStatusOrBuilder {

	public boolean hasPlatform() {
		return ((this.bitField0 & 128) == 128);
	}

	public Platform getPlatform() {
		return this.platform;
	}

	public boolean hasDeviceModel() {
		return ((this.bitField0 & 256) == 256);
	}

	public com.b.a.g getDeviceModelBytes() {
		Object ref = this.deviceModel;
		com.b.a.g b;
		if (ref instanceof String) {
			b = com.b.a.g.a((String) ref);
			this.deviceModel = b;
			return b;
		}
		return (com.b.a.g) ref;
	}

	public boolean hasSerialNumber() {
		return ((this.bitField0 & 512) == 512);
	}

	public com.b.a.g getSerialNumberBytes() {
		Object ref = this.serialNumber;
		com.b.a.g b;
		if (ref instanceof String) {
			b = com.b.a.g.a((String) ref);
			this.serialNumber = b;
			return b;
		}
		return (com.b.a.g) ref;
	}

	public boolean hasSignal() {
		return ((this.bitField0 & 1024) == 1024);
	}

	public int getSignal() {
		return this.signal;
	}

	public boolean hasBattery() {
		return ((this.bitField0 & 2048) == 2048);
	}

	public int getBattery() {
		return this.battery;
	}

	public boolean hasToken() {
		return ((this.bitField0 & 4096) == 4096);
	}

	public com.b.a.g getTokenBytes() {
		Object ref = this.token;
		com.b.a.g b;
		if (ref instanceof String) {
			b = com.b.a.g.a((String) ref);
			this.token = b;
			return b;
		}
		return (com.b.a.g) ref;
	}

	protected DeviceStatusBuilder createBuilder(er parent) {
		DeviceStatusBuilder builder1 = new DeviceStatusBuilder(parent);
		return builder1;
	}

	@Override
	protected gd b(
			er parent) {
		DeviceStatusBuilder builder1 = this.createBuilder(parent);
		return builder1;
	}

	public DeviceStatusBuilder newBuilderInstance() {
		DeviceStatusBuilder builder = DeviceStatus.newBuilder();
		return builder;
	}

	public DeviceStatusBuilder newBuilderForThis() {
		DeviceStatusBuilder builder = DeviceStatus.newBuilder(this);
		return builder;
	}

	public static DeviceStatusBuilder newBuilder(
			DeviceStatus prototype) {
		DeviceStatusBuilder builder = DeviceStatus.newBuilder();
		DeviceStatusBuilder builder1 = builder.mergeFrom(prototype);
		return builder1;
	}

	public static DeviceStatusBuilder newBuilder() {
		DeviceStatusBuilder builder1 = DeviceStatusBuilder.create();
		return builder1;
	}

	@Override
	public gf A() {
		DeviceStatusBuilder builder = this.newBuilderForThis();
		return builder;
	}

	public DeviceStatus getDefaultInstanceForType2() {
		DeviceStatus builder = DEFAULT_INSTANCE;
		return builder;
	}

	@Override
	public gc B() {
		DeviceStatus deviceStatus = getDefaultInstanceForType2();
		return deviceStatus;
	}

	@Override
	public gd z() {
		DeviceStatusBuilder builder = this.newBuilderInstance();
		return builder;
	}

	public static DeviceStatus getDefaultInstance() {
		DeviceStatus deviceStatus = DEFAULT_INSTANCE;
		return deviceStatus;
	}

	public boolean hasDeviceInfo() {
		if ((this.bitField0 & 1) != 1) {
			return false;
		}

		return true;
	}

	public DeviceInfo getDeviceInfo() {
		DeviceInfo info = this.deviceInfo;
		return info;
	}

	public boolean hasSequence() {
		if ((this.bitField0 & 2) != 2) {
			return false;
		}

		return true;
	}

	public int getSequence() {
		return this.sequence;
	}

	public boolean hasTimestamp() {
		if ((this.bitField0 & 4) != 4) {
			return false;
		}

		return true;
	}

	public int getTimestamp() {
		return this.timestamp;
	}

	public boolean hasDuration() {
		if ((this.bitField0 & 8) != 8) {
			return false;
		}

		return true;
	}

	public int getDuration() {
		return this.duration;
	}

	public boolean hasChatType() {
		if ((this.bitField0 & 16) != 16) {
			return false;
		}

		return true;
	}

	public ChatType getChatType() {
		ChatType device = this.chatType;
		return device;
	}

	public boolean hasCount() {
		if ((this.bitField0 & 32) != 32) {
			return false;
		}

		return true;
	}

	public int getCount() {
		return this.count;
	}

	public boolean hasRemark() {
		if ((this.bitField0 & 64) != 64) {
			return false;
		}

		return true;
	}

	public com.b.a.g getRemarkBytes() {
		Object remark = this.remark;
		String s = null;

		if ((remark instanceof String)) {
			s = String.class.cast(remark);
			com.b.a.g bs = com.b.a.g.a(s);
			this.remark = bs;
			return bs;
		}

		return com.b.a.g.class.cast(remark);
	}

	@Override
	public final boolean a() {
		boolean flag1 = true;
		boolean flag = false;
		byte isInitialized = this.memoizedIsInitialized;
		if (isInitialized == -1) {
			if (!this.hasDeviceInfo()) {
				this.memoizedIsInitialized = 0;
			} else if (!this.hasSequence()) {
				this.memoizedIsInitialized = 0;
			} else if (!this.hasTimestamp()) {
				this.memoizedIsInitialized = 0;
			} else if (!this.getDeviceInfo().a()) {
				this.memoizedIsInitialized = 0;
			} else {
				this.memoizedIsInitialized = 1;
				flag = true;
			}
		} else {
			if (isInitialized == 1) {
				flag = flag1;
			}
		}

		return flag;
	}

	@Override
	protected ex a_() {
		ex accessorTable = DeviceProto.accessorTable7
				.a(DeviceStatus.class, DeviceStatusBuilder.class);
		return accessorTable;
	}

	@Override
	public void a(com.b.a.p output)
			throws IOException {
		this.b();
		if ((this.bitField0 & 1) == 1) {
			output.b(1, this.deviceInfo);
		}

		if ((this.bitField0 & 2) == 2) {
			output.c(2, this.sequence);
		}

		if ((this.bitField0 & 4) == 4) {
			output.c(3, this.timestamp);
		}

		if ((this.bitField0 & 8) == 8) {
			output.c(4, this.duration);
		}

		if ((this.bitField0 & 16) == 16) {
			output.d(5, this.chatType.a());
		}

		if ((this.bitField0 & 32) == 32) {
			output.c(6, this.count);
		}

		if ((this.bitField0 & 64) == 64) {
			output.a(11, this.getRemarkBytes());
		}

		if ((this.bitField0 & 128) == 128) {
			output.d(12, this.platform.a());
		}

		if ((this.bitField0 & 256) == 256) {
			output.a(13, this.getDeviceModelBytes());
		}

		if ((this.bitField0 & 512) == 512) {
			output.a(14, this.getSerialNumberBytes());
		}

		if ((this.bitField0 & 1024) == 1024) {
			output.a(15, this.signal);
		}

		if ((this.bitField0 & 2048) == 2048) {
			output.a(16, this.battery);
		}

		if ((this.bitField0 & 4096) == 4096) {
			output.a(17, this.getTokenBytes());
		}

		this.h().a(output);
	}

	@Override
	public int b() {
		int i = this.memoizedSerializedSize;
		if (i == -1) {
			i = 0;
			if ((this.bitField0 & 1) == 1) {
				i = i
						+ com.b.a.p.e(1,
								this.deviceInfo);
			}

			if ((this.bitField0 & 2) == 2) {
				i = i
						+ com.b.a.p.g(
								2, this.sequence);
			}

			if ((this.bitField0 & 4) == 4) {
				i = i
						+ com.b.a.p.g(
								3, this.timestamp);
			}

			if ((this.bitField0 & 8) == 8) {
				i = i
						+ com.b.a.p.g(
								4, this.duration);
			}

			if ((this.bitField0 & 16) == 16) {
				i = i
						+ com.b.a.p.h(
								5, this.chatType.a());
			}

			if ((this.bitField0 & 32) == 32) {
				i = i
						+ com.b.a.p.g(
								6, this.count);
			}

			if ((this.bitField0 & 64) == 64) {
				i = i
						+ com.b.a.p.c(
								11,
								this.getRemarkBytes());
			}

			if ((this.bitField0 & 128) == 128) {
				i = i
						+ com.b.a.p.h(
								12, this.platform.a());
			}

			if ((this.bitField0 & 256) == 256) {
				i = i
						+ com.b.a.p.c(
								13,
								this.getDeviceModelBytes());
			}

			if ((this.bitField0 & 512) == 512) {
				i = i
						+ com.b.a.p.c(
								14,
								this.getSerialNumberBytes());
			}

			if ((this.bitField0 & 1024) == 1024) {
				i = i
						+ com.b.a.p.e(
								15, this.signal);
			}

			if ((this.bitField0 & 2048) == 2048) {
				i = i
						+ com.b.a.p.e(
								16, this.battery);
			}

			if ((this.bitField0 & 4096) == 4096) {
				i = i
						+ com.b.a.p.c(
								17, this.getTokenBytes());
			}

			i = i + this.h().b();
			this.memoizedSerializedSize = i;
		}

		return i;
	}

	Object serialNumber;

	Object token;

	Object remark;

	Object deviceModel;

	Platform platform;

	ChatType chatType;

	int signal;

	int battery;

	int count;

	int duration;

	int timestamp;

	int sequence;

	DeviceInfo deviceInfo;

	int bitField0;

	private byte memoizedIsInitialized;
	private int memoizedSerializedSize;
	private final hs unknownFields;
	public static gq<DeviceStatus> PARSER;
	private static final DeviceStatus DEFAULT_INSTANCE;

	static {
		DeviceStatus.PARSER = new DeviceStatusParser();
		DeviceStatus deviceStatus = new DeviceStatus(
				true);
		DEFAULT_INSTANCE = deviceStatus;
		DeviceStatus.DEFAULT_INSTANCE.initFields();
	}

	@Override
	public final hs h() {
		hs unknownFields = this.unknownFields;
		return unknownFields;
	}

	private DeviceStatus(com.b.a.n input,
			ej extensionRegistry)
			throws fm {
		boolean done = false;
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		this.initFields();
		hu unknownFields = hs.c();
		try {
			while (true) {
				if (done == true) {
					break;
				}

				try {
					int tag = input.a();
					switch (tag) {
					case 0: {
						done = true;
						break;
					}
					case 10: {
						DeviceInfoBuilder subBuilder = null;
						if ((this.bitField0 & 1) == 1) {
							subBuilder = this.deviceInfo
									.toBuilder();
						}

						this.deviceInfo = input.a(
								DeviceInfo.PARSER, extensionRegistry);
						if (subBuilder != null) {
							subBuilder.mergeFrom(this.deviceInfo);
							this.deviceInfo = subBuilder
									.buildPartial();
						}

						this.bitField0 = this.bitField0 | 1;
						break;
					}
					case 16: {
						this.bitField0 = this.bitField0 | 2;
						this.sequence = input.n();
						break;
					}
					case 24: {
						this.bitField0 = this.bitField0 | 4;
						this.timestamp = input.n();
						break;
					}
					case 32: {
						this.bitField0 = this.bitField0 | 8;
						this.duration = input.n();
						break;
					}
					case 40: {
						int rawValue = input.o();
						ChatType chatTypeEnum = ChatType
								.valueOf(rawValue);
						if (chatTypeEnum == null) {
							unknownFields.a(5,
									rawValue);
							break;
						}

						this.bitField0 = this.bitField0 | 16;
						this.chatType = chatTypeEnum;
						break;
					}
					case 48: {
						this.bitField0 = this.bitField0 | 32;
						this.count = input.n();
						break;
					}
					case 90: {
						this.bitField0 = this.bitField0 | 64;
						this.remark = input.m();
						break;
					}
					case 96: {
						int rawValue = input.o();
						Platform platformEnum = Platform
								.valueOf(rawValue);
						if (platformEnum == null) {
							unknownFields
									.a(12, rawValue);
							break;
						}

						this.bitField0 = this.bitField0 | 128;
						this.platform = platformEnum;
						break;
					}
					case 106: {
						this.bitField0 = this.bitField0 | 256;
						this.deviceModel = input.m();
						break;
					}
					case 114: {
						this.bitField0 = this.bitField0 | 512;
						this.serialNumber = input
								.m();
						break;
					}
					case 120: {
						this.bitField0 = this.bitField0 | 1024;
						this.signal = input.g();
						break;
					}
					case 128: {
						this.bitField0 = this.bitField0 | 2048;
						this.battery = input.g();
						break;
					}
					case 138: {
						this.bitField0 = this.bitField0 | 4096;
						this.token = input.m();
						break;
					}
					default: {
						if (this.a(input,
								unknownFields, extensionRegistry, tag)) {
							break;
						}

						done = true;
						break;
					}
					}
				} catch (fm e2) {
					throw e2.a(this);
				} catch (IOException e1) {
					throw new fm(e1.getMessage()).a(this);
				}
			}
		} finally {
			this.unknownFields = unknownFields
					.b();
			this.X();
		}

	}

	private DeviceStatus(
			ep<?> builder) {
		super(builder);
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		this.unknownFields = builder.h();
	}

	private DeviceStatus(boolean noInit) {
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		this.unknownFields = hs.e();
	}

	@Override
	public gq<DeviceStatus> j() {
		gq<DeviceStatus> g = DeviceStatus.PARSER;
		return g;
	}

	private void initFields() {
		DeviceInfo defaultDeviceInfo = DeviceInfo.getDefaultInstance();
		this.deviceInfo = defaultDeviceInfo;
		this.sequence = 0;
		this.timestamp = 0;
		this.duration = 0;
		ChatType chatTypeEnum = ChatType.EIS_deviceChat;
		this.chatType = chatTypeEnum;
		this.count = 0;
		this.remark = "";
		Platform platformEnum = Platform.EPT_ios;
		this.platform = platformEnum;
		this.deviceModel = "";
		this.serialNumber = "";
		this.signal = 0;
		this.battery = 0;
		this.token = "";
	}

}
