/*
 * Adds no members beyond MessageOrBuilder and is implemented by DeviceRequest.
 */
package com.dortano.proto;

import com.google.protobuf.MessageOrBuilder;

public interface DeviceRequestOrBuilder extends MessageOrBuilder {
}
