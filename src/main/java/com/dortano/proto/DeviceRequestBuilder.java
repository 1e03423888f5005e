/*
 * Builder of DeviceRequest: code (field 1, required) and payload (field 2).
 */
package com.dortano.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

public final class DeviceRequestBuilder extends GeneratedMessage.Builder<DeviceRequestBuilder> {
	/**
	 * Presence bits: 0x1 marks code as set and 0x2 marks payload as set. They are copied unchanged
	 * into the built message.
	 */
	private int bits;
	private int code_;
	/**
	 * The payload is held as Object, takes whatever the merged message held, and defaults to the
	 * empty string.
	 */
	private Object payload_ = "";

	DeviceRequestBuilder() {
	}

	// The message's createBuilder hands its BuilderParent here; protobuf-java keeps that type to
	// nested builders, so a builder standing on its own takes it as Object and keeps no parent.
	DeviceRequestBuilder(Object parent) {
	}

	static DeviceRequestBuilder create() {
		return new DeviceRequestBuilder();
	}

	/**
	 * Setting the code, even to 0, sets bit 0x1, which is all that isInitialized requires.
	 */
	public DeviceRequestBuilder setCode(int value) {
		bits |= 0x1;
		code_ = value;
		onChanged();
		return this;
	}

	public DeviceRequest getDefaultInstanceForType() {
		return DeviceRequest.getDefaultInstance();
	}

	/**
	 * Throws UninitializedMessageException when the built message reports itself uninitialised, as
	 * when setCode was never called.
	 */
	public DeviceRequest build() {
		DeviceRequest result = buildPartial();
		if (!result.isInitialized()) {
			throw new UninitializedMessageException(result);
		}
		return result;
	}

	public DeviceRequest buildPartial() {
		DeviceRequest result = new DeviceRequest(this);
		result.bits = bits;
		result.code_ = code_;
		result.payload_ = payload_;
		onBuilt();
		return result;
	}

	/**
	 * Only fields present in the other message are copied, so a field it lacks keeps this
	 * builder's value. Unknown fields are merged last.
	 */
	public DeviceRequestBuilder mergeFrom(DeviceRequest other) {
		if (other.hasCode()) {
			setCode(other.getCode());
		}
		if (other.hasPayload()) {
			bits |= 0x2;
			payload_ = other.payload_;
		}
		return mergeUnknownFields(other.getUnknownFields());
	}

	public DeviceRequestBuilder mergeFrom(Message other) {
		return other instanceof DeviceRequest ? mergeFrom((DeviceRequest) other) : super.mergeFrom(other);
	}

	/**
	 * The whole DeviceRequest is parsed before merging, so a parse failure leaves this builder
	 * unchanged.
	 */
	public DeviceRequestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return mergeFrom(DeviceRequest.PARSER.parsePartialFrom(input, extensionRegistry));
	}

	public boolean isInitialized() {
		return (bits & 0x1) != 0;
	}

	protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
		return DeviceProto.accessorTable2.ensureFieldAccessorsInitialized(DeviceRequest.class, DeviceRequestBuilder.class);
	}
}
