package com.dortano.proto;

import com.b.a.gh;

public interface CommandOrBuilder extends gh {

}
