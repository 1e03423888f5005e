/*
 * SessionInfo.PARSER: reads one SessionInfo from a coded stream through its stream constructor.
 */
package com.dortano.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

final class SessionInfoParser extends AbstractParser<SessionInfo> {
	public SessionInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return new SessionInfo(input, extensionRegistry);
	}
}
