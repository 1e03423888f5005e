package com.dortano.proto;

import com.b.a.gh;

public interface DeviceStatusOrBuilder extends gh {

}
