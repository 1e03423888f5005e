/*
 * DeviceRequest.PARSER: reads one DeviceRequest from a coded stream through its stream constructor.
 */
package com.dortano.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class DeviceRequestParser extends AbstractParser<DeviceRequest> {
	public DeviceRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return new DeviceRequest(input, extensionRegistry);
	}
}
