/*
 * A message with no fields of its own (unknown fields are kept): the header of SendDataRequest
 * and field 1 of SessionInfo.
 */
package com.dortano.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Every parsed field is kept as an unknown field, and the size and output come from those alone. A
 * parsed Device therefore re-encodes the fields it was read with.
 */
public final class Device extends GeneratedMessage {
	/**
	 * Shared empty instance that serialises to zero bytes.
	 */
	private static final Device DEFAULT_INSTANCE = new Device(UnknownFieldSet.getDefaultInstance());

	/**
	 * The whole stream is merged into an UnknownFieldSet. InvalidProtocolBufferException is caught
	 * first so it is rethrown as is, and any other IOException is rewrapped with only its message.
	 */
	public static Parser<Device> PARSER = new AbstractParser<Device>() {
		public Device parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			try {
				return new Device(UnknownFieldSet.newBuilder().mergeFrom(input).build());
			} catch (InvalidProtocolBufferException e) {
				throw e;
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage());
			}
		}
	};

	private final UnknownFieldSet unknownFields;

	Device(UnknownFieldSet unknownFields) {
		this.unknownFields = unknownFields;
	}

	public static Device getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static DeviceBuilder newBuilder() {
		return new DeviceBuilder();
	}

	public Device getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}

	public DeviceBuilder newBuilderForType() {
		return newBuilder();
	}

	public DeviceBuilder toBuilder() {
		return newBuilder().mergeFrom(this);
	}

	/**
	 * The BuilderParent from protobuf-java is passed on, but DeviceBuilder does not keep it.
	 */
	protected DeviceBuilder newBuilderForType(BuilderParent parent) {
		return new DeviceBuilder(parent);
	}

	public Parser<Device> getParserForType() {
		return PARSER;
	}

	public UnknownFieldSet getUnknownFields() {
		return unknownFields;
	}

	/**
	 * Device has no required fields, so it is always initialised.
	 */
	public boolean isInitialized() {
		return true;
	}

	public int getSerializedSize() {
		return unknownFields.getSerializedSize();
	}

	public void writeTo(CodedOutputStream output) throws IOException {
		unknownFields.writeTo(output);
	}

	/**
	 * Reflective access goes through DeviceProto's first accessor table.
	 */
	protected FieldAccessorTable internalGetFieldAccessorTable() {
		return DeviceProto.accessorTable1.ensureFieldAccessorsInitialized(Device.class, DeviceBuilder.class);
	}
}
