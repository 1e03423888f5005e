/*
 * Builder of SessionInfo: device (field 1, required), deviceId (2) and remark (3).
 */
package com.dortano.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

public final class SessionInfoBuilder extends GeneratedMessage.Builder<SessionInfoBuilder> {
	/**
	 * Presence bits: 0x1 for device, 0x2 for deviceId and 0x4 for remark. buildPartial copies them
	 * into the message.
	 */
	private int bits;
	private Device device = Device.getDefaultInstance();
	private ByteString deviceId = ByteString.EMPTY;
	private ByteString remark = ByteString.EMPTY;

	SessionInfoBuilder() {
	}

	// The message's createBuilder hands its BuilderParent here; protobuf-java keeps that type to
	// nested builders, so a builder standing on its own takes it as Object and keeps no parent.
	SessionInfoBuilder(Object parent) {
	}

	static SessionInfoBuilder create() {
		return new SessionInfoBuilder();
	}

	public SessionInfo getDefaultInstanceForType() {
		return SessionInfo.getDefaultInstance();
	}

	/**
	 * Unlike buildPartial, this refuses a message without a device and throws
	 * UninitializedMessageException.
	 */
	public SessionInfo build() {
		SessionInfo result = buildPartial();
		if (!result.isInitialized()) {
			throw new UninitializedMessageException(result);
		}
		return result;
	}

	public SessionInfo buildPartial() {
		// mergeFrom assigns new values to the fields rather than changing them in place. So later
		// merges on this builder leave an already built result as it was.
		SessionInfo result = new SessionInfo(this);
		result.bits = bits;
		result.device = device;
		result.deviceId = deviceId;
		result.remark = remark;
		onBuilt();
		return result;
	}

	public SessionInfoBuilder mergeFrom(SessionInfo other) {
		if (other.hasDevice()) {
			bits |= 0x1;
			// Merges the other device into the current one field by field. buildPartial keeps an
			// incomplete device from throwing here.
			device = device.toBuilder().mergeFrom(other.getDevice()).buildPartial();
		}
		if (other.hasDeviceId()) {
			bits |= 0x2;
			// Bytes fields are replaced, and only when the other message has them set. For
			// example, an other with only a remark leaves deviceId as it was.
			deviceId = other.getDeviceId();
		}
		if (other.hasRemark()) {
			bits |= 0x4;
			remark = other.getRemark();
		}
		onChanged();
		// Unknown fields from the other message are carried over as well.
		return mergeUnknownFields(other.getUnknownFields());
	}

	public SessionInfoBuilder mergeFrom(Message other) {
		// A message of any other type goes to the generic reflective merge.
		return other instanceof SessionInfo ? mergeFrom((SessionInfo) other) : super.mergeFrom(other);
	}

	public SessionInfoBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		// Parses a whole SessionInfo first, without requiring device, then merges it as above.
		return mergeFrom(SessionInfo.PARSER.parsePartialFrom(input, extensionRegistry));
	}

	public boolean isInitialized() {
		// Only device is required; deviceId and remark may be absent.
		return (bits & 0x1) != 0;
	}

	protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
		return DeviceProto.accessorTable6.ensureFieldAccessorsInitialized(SessionInfo.class, SessionInfoBuilder.class);
	}
}
