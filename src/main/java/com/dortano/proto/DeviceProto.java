/*
 * Holds the static protobuf descriptors for the device messages: twelve descriptor and
 * accessor-table pairs plus the file descriptor they belong to. The static initializer hands the
 * serialized descriptor data to FileDescriptor.internalBuildGeneratedFileFrom. That call passes
 * the built file to DescriptorAssigner. Message classes such as DeviceStatus read their accessor
 * table from here, so this class loads before any reflective field access on them.
 */
package com.dortano.proto;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;

public final class DeviceProto {

	static Descriptor descriptor1;

	static FieldAccessorTable accessorTable1;

	static Descriptor descriptor2;

	static FieldAccessorTable accessorTable2;

	static Descriptor descriptor3;

	/**
	 * DeviceStatus reads accessorTable7 for its reflective field access.
	 */
	static FieldAccessorTable accessorTable3;

	static Descriptor descriptor4;

	static FieldAccessorTable accessorTable4;

	static Descriptor descriptor5;

	static FieldAccessorTable accessorTable5;

	static Descriptor descriptor6;

	static FieldAccessorTable accessorTable6;

	static Descriptor descriptor7;

	static FieldAccessorTable accessorTable7;

	static Descriptor descriptor8;

	static FieldAccessorTable accessorTable8;

	static Descriptor descriptor9;

	static FieldAccessorTable accessorTable9;

	static Descriptor descriptor10;

	static FieldAccessorTable accessorTable10;

	static Descriptor descriptor11;

	static FieldAccessorTable accessorTable11;

	static Descriptor descriptor12;

	static FieldAccessorTable accessorTable12;

	static FileDescriptor fileDescriptor;

	public static FileDescriptor getDescriptor() {
		return fileDescriptor;
	}

	static {
		String[] descriptorData = { "",
				"", "",
				"", "", "",
				"" };
		DescriptorAssigner assigner = new DescriptorAssigner();
		// The empty array passes no dependency files to the build.
		FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[0], assigner);
	}

}
