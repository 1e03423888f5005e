/*
 * Receives DeviceProto's file descriptor once protobuf-java has built it. The descriptor text is
 * blank, so no message descriptors or accessor tables come of it: the messages only serialise
 * and parse (no reflection, toString or equals).
 */
package com.dortano.proto;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.ExtensionRegistry;

final class DescriptorAssigner implements FileDescriptor.InternalDescriptorAssigner {
	public ExtensionRegistry assignDescriptors(FileDescriptor root) {
		DeviceProto.fileDescriptor = root;
		return null;
	}
}
