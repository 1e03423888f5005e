/*
 * Protobuf message describing a device's state: a nested DeviceRequest, sequence, timestamp and
 * duration counters, a chat mode enum, a count, four text fields carried as bytes, a platform
 * enum, signal and battery. Presence of each field is tracked by one bit of bitField0, from 1 for
 * deviceInfo up to 4096 for token; the parsing constructor sets these bits as tags arrive, and the
 * has, write and size methods test them. getSerializedSize caches its total and writeTo calls it
 * first. isInitialized caches whether deviceInfo, sequence and timestamp are all present. Builders
 * come from DeviceStatusBuilder and parsing from PARSER.
 */
package com.dortano.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class DeviceStatus extends GeneratedMessage implements
		DeviceStatusOrBuilder {

	public boolean hasPlatform() {
		// Bit 128 marks platform; the same bit decides whether writeTo and getSerializedSize
		// include field 12.
		return ((this.bitField0 & 128) == 128);
	}

	public PlatformType getPlatform() {
		return this.platform;
	}

	public boolean hasDeviceModel() {
		return ((this.bitField0 & 256) == 256);
	}

	/**
	 * The text fields hold a String, as initFields leaves them, or a ByteString, as the parser
	 * reads them. On the first call a String is encoded as UTF-8 and stored back, so later calls
	 * return the cached bytes.
	 */
	public ByteString getDeviceModelBytes() {
		Object ref = this.deviceModel;
		ByteString b;
		if (ref instanceof String) {
			b = ByteString.copyFromUtf8((String) ref);
			this.deviceModel = b;
			return b;
		}
		return (ByteString) ref;
	}

	public boolean hasSerialNumber() {
		return ((this.bitField0 & 512) == 512);
	}

	public ByteString getSerialNumberBytes() {
		Object ref = this.serialNumber;
		ByteString b;
		if (ref instanceof String) {
			b = ByteString.copyFromUtf8((String) ref);
			this.serialNumber = b;
			return b;
		}
		return (ByteString) ref;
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

	public ByteString getTokenBytes() {
		Object ref = this.token;
		ByteString b;
		if (ref instanceof String) {
			b = ByteString.copyFromUtf8((String) ref);
			this.token = b;
			return b;
		}
		return (ByteString) ref;
	}

	protected DeviceStatusBuilder createBuilder(BuilderParent parent) {
		return new DeviceStatusBuilder(parent);
	}

	@Override
	protected Message.Builder newBuilderForType(
			BuilderParent parent) {
		return this.createBuilder(parent);
	}

	public DeviceStatusBuilder newBuilderInstance() {
		return DeviceStatus.newBuilder();
	}

	public DeviceStatusBuilder newBuilderForThis() {
		return DeviceStatus.newBuilder(this);
	}

	public static DeviceStatusBuilder newBuilder(
			DeviceStatus prototype) {
		// Starts from an empty builder and merges in the prototype's present fields.
		return DeviceStatus.newBuilder().mergeFrom(prototype);
	}

	public static DeviceStatusBuilder newBuilder() {
		return DeviceStatusBuilder.create();
	}

	@Override
	public Message.Builder toBuilder() {
		return this.newBuilderForThis();
	}

	/**
	 * Returns the shared default typed as DeviceStatus; the override below widens it to Message.
	 */
	public DeviceStatus getDefaultInstanceForType2() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Message getDefaultInstanceForType() {
		return getDefaultInstanceForType2();
	}

	@Override
	public Message.Builder newBuilderForType() {
		return this.newBuilderInstance();
	}

	public static DeviceStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public boolean hasDeviceInfo() {
		// Bit 1 marks deviceInfo, the lowest bit; bits 2 through 64 follow field order up to
		// remark.
		if ((this.bitField0 & 1) != 1) {
			return false;
		}

		return true;
	}

	public DeviceRequest getDeviceInfo() {
		return this.deviceInfo;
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

	public EisMode getChatType() {
		return this.chatType;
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

	/**
	 * Same caching as the other byte getters, for field 11.
	 */
	public ByteString getRemarkBytes() {
		Object remark = this.remark;
		String s = null;

		if ((remark instanceof String)) {
			s = String.class.cast(remark);
			ByteString bs = ByteString.copyFromUtf8(s);
			this.remark = bs;
			return bs;
		}

		return ByteString.class.cast(remark);
	}

	@Override
	public final boolean isInitialized() {
		boolean flag1 = true;
		boolean flag = false;
		byte isInitialized = this.memoizedIsInitialized;
		// -1 means not yet computed; once 0 or 1 is stored, later calls only read it. Example: a
		// message with sequence and timestamp but no deviceInfo stores 0 and returns false on
		// every later call.
		if (isInitialized == -1) {
			if (!this.hasDeviceInfo()) {
				this.memoizedIsInitialized = 0;
			} else if (!this.hasSequence()) {
				this.memoizedIsInitialized = 0;
			} else if (!this.hasTimestamp()) {
				this.memoizedIsInitialized = 0;
			} else if (!this.getDeviceInfo().isInitialized()) {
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
	protected FieldAccessorTable internalGetFieldAccessorTable() {
		// Ties DeviceProto's seventh accessor table to this class and its builder for reflection.
		return DeviceProto.accessorTable7
				.ensureFieldAccessorsInitialized(DeviceStatus.class, DeviceStatusBuilder.class);
	}

	@Override
	public void writeTo(CodedOutputStream output)
			throws IOException {
		// Called for its side effect: it caches sizes, including the nested deviceInfo size that
		// writeMessage needs when it writes the length prefix.
		this.getSerializedSize();
		if ((this.bitField0 & 1) == 1) {
			output.writeMessage(1, this.deviceInfo);
		}

		if ((this.bitField0 & 2) == 2) {
			output.writeUInt32(2, this.sequence);
		}

		if ((this.bitField0 & 4) == 4) {
			output.writeUInt32(3, this.timestamp);
		}

		if ((this.bitField0 & 8) == 8) {
			output.writeUInt32(4, this.duration);
		}

		if ((this.bitField0 & 16) == 16) {
			output.writeEnum(5, this.chatType.getNumber());
		}

		if ((this.bitField0 & 32) == 32) {
			output.writeUInt32(6, this.count);
		}

		if ((this.bitField0 & 64) == 64) {
			// Field numbers jump from 6 to 11 here. Wire tags follow these numbers, not the bit
			// positions.
			output.writeBytes(11, this.getRemarkBytes());
		}

		if ((this.bitField0 & 128) == 128) {
			output.writeEnum(12, this.platform.getNumber());
		}

		if ((this.bitField0 & 256) == 256) {
			output.writeBytes(13, this.getDeviceModelBytes());
		}

		if ((this.bitField0 & 512) == 512) {
			output.writeBytes(14, this.getSerialNumberBytes());
		}

		if ((this.bitField0 & 1024) == 1024) {
			output.writeInt32(15, this.signal);
		}

		if ((this.bitField0 & 2048) == 2048) {
			output.writeInt32(16, this.battery);
		}

		if ((this.bitField0 & 4096) == 4096) {
			output.writeBytes(17, this.getTokenBytes());
		}

		// Unknown fields kept from parsing are written after the known ones, so they survive a
		// parse-and-write round trip.
		this.getUnknownFields().writeTo(output);
	}

	@Override
	public int getSerializedSize() {
		int i = this.memoizedSerializedSize;
		// -1 means not yet computed. The total adds tag and value sizes for each present field,
		// plus the unknown fields. Example: only sequence = 5 present gives a 1-byte tag plus a
		// 1-byte varint, so 2. The cache assumes no field changes afterwards.
		if (i == -1) {
			i = 0;
			if ((this.bitField0 & 1) == 1) {
				i = i
						+ CodedOutputStream.computeMessageSize(1,
								this.deviceInfo);
			}

			if ((this.bitField0 & 2) == 2) {
				i = i
						+ CodedOutputStream.computeUInt32Size(
								2, this.sequence);
			}

			if ((this.bitField0 & 4) == 4) {
				i = i
						+ CodedOutputStream.computeUInt32Size(
								3, this.timestamp);
			}

			if ((this.bitField0 & 8) == 8) {
				i = i
						+ CodedOutputStream.computeUInt32Size(
								4, this.duration);
			}

			if ((this.bitField0 & 16) == 16) {
				i = i
						+ CodedOutputStream.computeEnumSize(
								5, this.chatType.getNumber());
			}

			if ((this.bitField0 & 32) == 32) {
				i = i
						+ CodedOutputStream.computeUInt32Size(
								6, this.count);
			}

			if ((this.bitField0 & 64) == 64) {
				i = i
						+ CodedOutputStream.computeBytesSize(
								11,
								this.getRemarkBytes());
			}

			if ((this.bitField0 & 128) == 128) {
				i = i
						+ CodedOutputStream.computeEnumSize(
								12, this.platform.getNumber());
			}

			if ((this.bitField0 & 256) == 256) {
				i = i
						+ CodedOutputStream.computeBytesSize(
								13,
								this.getDeviceModelBytes());
			}

			if ((this.bitField0 & 512) == 512) {
				i = i
						+ CodedOutputStream.computeBytesSize(
								14,
								this.getSerialNumberBytes());
			}

			if ((this.bitField0 & 1024) == 1024) {
				i = i
						+ CodedOutputStream.computeInt32Size(
								15, this.signal);
			}

			if ((this.bitField0 & 2048) == 2048) {
				i = i
						+ CodedOutputStream.computeInt32Size(
								16, this.battery);
			}

			if ((this.bitField0 & 4096) == 4096) {
				i = i
						+ CodedOutputStream.computeBytesSize(
								17, this.getTokenBytes());
			}

			i = i + this.getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = i;
		}

		return i;
	}

	/**
	 * The four Object fields hold a String or a ByteString; see getDeviceModelBytes.
	 */
	Object serialNumber;

	Object token;

	Object remark;

	Object deviceModel;

	PlatformType platform;

	EisMode chatType;

	int signal;

	int battery;

	int count;

	int duration;

	int timestamp;

	int sequence;

	DeviceRequest deviceInfo;

	/**
	 * One presence bit per optional field, set during parsing and tested by every has method.
	 */
	int bitField0;

	private byte memoizedIsInitialized;
	private int memoizedSerializedSize;
	private final UnknownFieldSet unknownFields;
	public static Parser<DeviceStatus> PARSER;
	private static final DeviceStatus DEFAULT_INSTANCE;

	static {
		// The default instance skips parsing and then takes initFields values, so its getters
		// return defaults and its presence bits stay zero.
		DeviceStatus.PARSER = new DeviceStatusParser();
		DEFAULT_INSTANCE = new DeviceStatus(
				true);
		DeviceStatus.DEFAULT_INSTANCE.initFields();
	}

	@Override
	public final UnknownFieldSet getUnknownFields() {
		return this.unknownFields;
	}

	DeviceStatus(CodedInputStream input,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		boolean done = false;
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		// Defaults are set before reading, so fields absent from the input keep them.
		this.initFields();
		UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
		try {
			while (true) {
				if (done == true) {
					break;
				}

				try {
					// A tag is the field number times 8 plus the wire type. For example, 10 is
					// field 1 length-delimited, 16 is field 2 varint, and 138 is field 17
					// length-delimited. A tag of 0 means the input has ended.
					int tag = input.readTag();
					switch (tag) {
					case 0: {
						done = true;
						break;
					}
					case 10: {
						DeviceRequestBuilder subBuilder = null;
						// When deviceInfo appears more than once, the earlier value is merged with
						// the new one instead of being replaced, which is protobuf's rule for
						// repeated embedded messages.
						if ((this.bitField0 & 1) == 1) {
							subBuilder = this.deviceInfo
									.toBuilder();
						}

						this.deviceInfo = input.readMessage(DeviceRequest.PARSER, extensionRegistry);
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
						this.sequence = input.readUInt32();
						break;
					}
					case 24: {
						this.bitField0 = this.bitField0 | 4;
						this.timestamp = input.readUInt32();
						break;
					}
					case 32: {
						this.bitField0 = this.bitField0 | 8;
						this.duration = input.readUInt32();
						break;
					}
					case 40: {
						int rawValue = input.readEnum();
						EisMode chatTypeEnum = EisMode.forNumber(rawValue);
						// An enum number this build does not know is kept in the unknown fields
						// under field 5. Bit 16 stays clear and chatType keeps its default.
						if (chatTypeEnum == null) {
							unknownFields.mergeVarintField(5,
									rawValue);
							break;
						}

						this.bitField0 = this.bitField0 | 16;
						this.chatType = chatTypeEnum;
						break;
					}
					case 48: {
						this.bitField0 = this.bitField0 | 32;
						this.count = input.readUInt32();
						break;
					}
					case 90: {
						this.bitField0 = this.bitField0 | 64;
						this.remark = input.readBytes();
						break;
					}
					case 96: {
						int rawValue = input.readEnum();
						PlatformType platformEnum = PlatformType.forNumber(rawValue);
						// Same handling for unknown platform numbers, kept under field 12.
						if (platformEnum == null) {
							unknownFields
									.mergeVarintField(12, rawValue);
							break;
						}

						this.bitField0 = this.bitField0 | 128;
						this.platform = platformEnum;
						break;
					}
					case 106: {
						this.bitField0 = this.bitField0 | 256;
						this.deviceModel = input.readBytes();
						break;
					}
					case 114: {
						this.bitField0 = this.bitField0 | 512;
						this.serialNumber = input.readBytes();
						break;
					}
					case 120: {
						this.bitField0 = this.bitField0 | 1024;
						this.signal = input.readInt32();
						break;
					}
					case 128: {
						this.bitField0 = this.bitField0 | 2048;
						this.battery = input.readInt32();
						break;
					}
					case 138: {
						this.bitField0 = this.bitField0 | 4096;
						this.token = input.readBytes();
						break;
					}
					default: {
						// Tags for other fields go to the unknown set. When parseUnknownField
						// returns false, for example on an end-group tag, reading stops.
						if (this.parseUnknownField(input,
								unknownFields, extensionRegistry, tag)) {
							break;
						}

						done = true;
						break;
					}
					}
				} catch (InvalidProtocolBufferException e2) {
					// Parse errors carry the partly filled message so callers can inspect what was
					// read.
					throw e2.setUnfinishedMessage(this);
				} catch (IOException e1) {
					// Other I/O failures are wrapped so callers only see
					// InvalidProtocolBufferException.
					throw new InvalidProtocolBufferException(e1.getMessage()).setUnfinishedMessage(this);
				}
			}
		} finally {
			// Runs even when parsing fails, so the final unknownFields field is always assigned.
			this.unknownFields = unknownFields.build();
			this.makeExtensionsImmutable();
		}

	}

	DeviceStatus(
			GeneratedMessage.Builder<?> builder) {
		// Field values come from the builder through the superclass, and both caches start unset.
		super(builder);
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		this.unknownFields = builder.getUnknownFields();
	}

	/**
	 * Used only to build DEFAULT_INSTANCE, which gets an empty unknown field set.
	 */
	private DeviceStatus(boolean noInit) {
		this.memoizedIsInitialized = -1;
		this.memoizedSerializedSize = -1;
		this.unknownFields = UnknownFieldSet.getDefaultInstance();
	}

	@Override
	public Parser<DeviceStatus> getParserForType() {
		return DeviceStatus.PARSER;
	}

	private void initFields() {
		this.deviceInfo = DeviceRequest.getDefaultInstance();
		this.sequence = 0;
		this.timestamp = 0;
		this.duration = 0;
		// The enum defaults are EIS_deviceChat and EPT_ios, so an absent chatType or platform
		// reads as these values while its has method returns false.
		this.chatType = EisMode.EIS_deviceChat;
		this.count = 0;
		this.remark = "";
		this.platform = PlatformType.EPT_ios;
		this.deviceModel = "";
		this.serialNumber = "";
		this.signal = 0;
		this.battery = 0;
		this.token = "";
	}

}
