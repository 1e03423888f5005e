/*
 * Marker interface that adds nothing to protobuf's MessageOrBuilder accessors.
 */
package com.dortano.proto;

import com.google.protobuf.MessageOrBuilder;

public interface CommandOrBuilder extends MessageOrBuilder {

}
