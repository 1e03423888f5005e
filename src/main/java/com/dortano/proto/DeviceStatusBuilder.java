/*
 * Builder of DeviceStatus. Of its setters the SDK calls the product info (field 1) and the three
 * uint32 fields 2, 3 and 4 (magic, tag and the CRC of the challenge); mergeFrom copies every field.
 */
package com.dortano.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

public final class DeviceStatusBuilder extends GeneratedMessage.Builder<DeviceStatusBuilder> {
	/**
	 * Presence bits as mergeFrom reads them: 1 deviceInfo, 2 sequence, 4 timestamp, 8 duration, 16
	 * chatType, 32 count, 64 remark, 128 platform, 256 deviceModel, 512 serialNumber, 1024 signal,
	 * 2048 battery, 4096 token.
	 */
	private int bits;
	private DeviceRequest deviceInfo = DeviceRequest.getDefaultInstance();
	/**
	 * setMagic, setTag and setCrc store into sequence, timestamp and duration in that order. The
	 * other int fields change only through mergeFrom.
	 */
	private int sequence, timestamp, duration, count, signal, battery;
	private EisMode chatType = EisMode.EIS_deviceChat;
	private PlatformType platform = PlatformType.EPT_ios;
	/**
	 * String fields are held as Object and take whatever form the merged message carried.
	 */
	private Object remark = "", deviceModel = "", serialNumber = "", token = "";

	DeviceStatusBuilder() {
	}

	// The message's createBuilder hands its BuilderParent here; protobuf-java keeps that type to
	// nested builders, so a builder standing on its own takes it as Object and keeps no parent.
	DeviceStatusBuilder(Object parent) {
	}

	static DeviceStatusBuilder create() {
		return new DeviceStatusBuilder();
	}

	/**
	 * The given builder is built at once, so a builder without a code throws
	 * UninitializedMessageException here. Later changes to that builder are not seen.
	 */
	public DeviceStatusBuilder setProductInfo(DeviceRequestBuilder builder) {
		deviceInfo = builder.build();
		bits |= 1;
		onChanged();
		return this;
	}

	public DeviceStatusBuilder setMagic(int value) {
		sequence = value;
		bits |= 2;
		onChanged();
		return this;
	}

	public DeviceStatusBuilder setTag(int value) {
		timestamp = value;
		bits |= 4;
		onChanged();
		return this;
	}

	public DeviceStatusBuilder setCrc(int value) {
		duration = value;
		bits |= 8;
		onChanged();
		return this;
	}

	public DeviceStatus getDefaultInstanceForType() {
		return DeviceStatus.getDefaultInstance();
	}

	/**
	 * Example: with product info and magic set but not tag, bits is 3 and 3 & 7 is 3 rather than
	 * 7, so this throws.
	 */
	public DeviceStatus build() {
		DeviceStatus result = buildPartial();
		if (!result.isInitialized()) {
			throw new UninitializedMessageException(result);
		}
		return result;
	}

	/**
	 * Copies every field and all presence bits, including bits for fields that no setter here
	 * touches.
	 */
	public DeviceStatus buildPartial() {
		DeviceStatus r = new DeviceStatus(this);
		r.bitField0 = bits;
		r.deviceInfo = deviceInfo;
		r.sequence = sequence;
		r.timestamp = timestamp;
		r.duration = duration;
		r.chatType = chatType;
		r.count = count;
		r.remark = remark;
		r.platform = platform;
		r.deviceModel = deviceModel;
		r.serialNumber = serialNumber;
		r.signal = signal;
		r.battery = battery;
		r.token = token;
		onBuilt();
		return r;
	}

	public DeviceStatusBuilder mergeFrom(DeviceStatus o) {
		int b = o.bitField0;
		// Product info is merged through its builder instead of being replaced. buildPartial is
		// used so a missing code does not throw during the merge.
		if ((b & 1) != 0) deviceInfo = deviceInfo.toBuilder().mergeFrom(o.deviceInfo).buildPartial();
		if ((b & 2) != 0) sequence = o.sequence;
		if ((b & 4) != 0) timestamp = o.timestamp;
		if ((b & 8) != 0) duration = o.duration;
		if ((b & 16) != 0) chatType = o.chatType;
		if ((b & 32) != 0) count = o.count;
		if ((b & 64) != 0) remark = o.remark;
		if ((b & 128) != 0) platform = o.platform;
		if ((b & 256) != 0) deviceModel = o.deviceModel;
		if ((b & 512) != 0) serialNumber = o.serialNumber;
		if ((b & 1024) != 0) signal = o.signal;
		if ((b & 2048) != 0) battery = o.battery;
		if ((b & 4096) != 0) token = o.token;
		// Presence bits are ORed, so a merge never clears a field that is already marked as set.
		bits |= b;
		onChanged();
		return mergeUnknownFields(o.getUnknownFields());
	}

	public DeviceStatusBuilder mergeFrom(Message other) {
		return other instanceof DeviceStatus ? mergeFrom((DeviceStatus) other) : super.mergeFrom(other);
	}

	/**
	 * The whole message is parsed before anything is merged, so a parse failure leaves the builder
	 * unchanged.
	 */
	public DeviceStatusBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return mergeFrom(DeviceStatus.PARSER.parsePartialFrom(input, extensionRegistry));
	}

	/**
	 * Requires bits 1, 2 and 4 (product info, magic, tag) but not the CRC bit 8. The product info
	 * must also report itself initialised.
	 */
	public boolean isInitialized() {
		return (bits & 7) == 7 && deviceInfo.isInitialized();
	}

	protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
		return DeviceProto.accessorTable7.ensureFieldAccessorsInitialized(DeviceStatus.class, DeviceStatusBuilder.class);
	}
}
