/*
 * Adds no members beyond gh and is implemented by DeviceRequest.
 */
package com.dortano.proto;

import com.b.a.gh;

public interface DeviceRequestOrBuilder extends gh {
}
