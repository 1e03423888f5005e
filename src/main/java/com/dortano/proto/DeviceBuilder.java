/*
 * Builder of Device: it carries only unknown fields.
 */
package com.dortano.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;

import java.io.IOException;

public final class DeviceBuilder extends GeneratedMessage.Builder<DeviceBuilder> {
	DeviceBuilder() {
	}

	// The message's createBuilder hands its BuilderParent here; protobuf-java keeps that type to
	// nested builders, so a builder standing on its own takes it as Object and keeps no parent.
	DeviceBuilder(Object parent) {
	}

	public Device getDefaultInstanceForType() {
		return Device.getDefaultInstance();
	}

	public Device build() {
		return buildPartial();
	}

	public Device buildPartial() {
		onBuilt();
		return new Device(getUnknownFields());
	}

	public DeviceBuilder mergeFrom(Device other) {
		return mergeUnknownFields(other.getUnknownFields());
	}

	public DeviceBuilder mergeFrom(Message other) {
		return other instanceof Device ? mergeFrom((Device) other) : super.mergeFrom(other);
	}

	public DeviceBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return mergeFrom(Device.PARSER.parsePartialFrom(input, extensionRegistry));
	}

	public boolean isInitialized() {
		return true;
	}

	protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
		return DeviceProto.accessorTable1.ensureFieldAccessorsInitialized(Device.class, DeviceBuilder.class);
	}
}
