package com.dortano.proto;

import com.b.a.dl;
import com.b.a.dw;
import com.b.a.ex;

public final class DeviceProto {

	static dl descriptor1;

	static ex accessorTable1;

	static dl descriptor2;

	static ex accessorTable2;

	static dl descriptor3;

	static ex accessorTable3;

	static dl descriptor4;

	static ex accessorTable4;

	static dl descriptor5;

	static ex accessorTable5;

	static dl descriptor6;

	static ex accessorTable6;

	static dl descriptor7;

	static ex accessorTable7;

	static dl descriptor8;

	static ex accessorTable8;

	static dl descriptor9;

	static ex accessorTable9;

	static dl descriptor10;

	static ex accessorTable10;

	static dl descriptor11;

	static ex accessorTable11;

	static dl descriptor12;

	static ex accessorTable12;

	static dw fileDescriptor;

	public static dw getDescriptor() {
		return fileDescriptor;
	}

	static {
		String[] descriptorData = { "",
				"", "",
				"", "", "",
				"" };
		DescriptorAssigner assigner = new DescriptorAssigner();
		dw.a(descriptorData, new dw[0], assigner);
	}

}
