/*
 * Holds an immutable message with a nested Device and two ByteString fields, deviceId and remark, each
 * flagged in bits. Instances come from builders, from parseFrom through PARSER, or from the stream
 * constructor. That constructor fills fields from tagged input and merges a repeated device into
 * the earlier one. Serialization calls getSerializedSize to cache the size, then writes the set fields in order
 * 1, 2, 3, followed by unknownFields. The message counts as initialized only when device is
 * present.
 */
package com.dortano.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class SessionInfo extends
        GeneratedMessage implements CommandOrBuilder {

    /**
     * Built by the no-init constructor and then filled by initFields, so it has the default
     * Device, ByteString.EMPTY for both ByteString fields, and no bits set.
     */
    private static final SessionInfo DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SessionInfo(true);
        DEFAULT_INSTANCE.initFields();
    }

    private final UnknownFieldSet unknownFields;

    /**
     * 0x1 marks device as present, 0x2 marks deviceId and 0x4 marks remark.
     */
    int bits;

    Device device;

    ByteString deviceId;

    ByteString remark;

    private byte memoizedIsInitialized = -1;

    private int memoizedSerializedSize = -1;

    SessionInfo(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private SessionInfo(boolean noInit) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static SessionInfoBuilder toBuilderFrom(SessionInfo prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    /**
     * Delegates to PARSER.parseFrom, and failures surface as InvalidProtocolBufferException.
     */
    public static SessionInfo parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SessionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SessionInfoBuilder newBuilder() {
        return SessionInfoBuilder.create();
    }

    /**
     * Returned by getParserForType and used by parseFrom. It is public and not final, so parseFrom uses
     * whichever instance the field holds at call time.
     */
    public static Parser<SessionInfo> PARSER = new SessionInfoParser();

    // Reads the message field by field; a repeated device field is merged into the earlier one.
    SessionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Defaults come first, so a parsed message without field 1 still returns Device's default
        // instance from getDevice rather than null.
        initFields();
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Under the protocol buffer wire format, 10, 18 and 26 are fields 1, 2 and 3
                // length-delimited, for example 3<<3|2 = 26. A tag of 0 ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    // Java matches case labels regardless of position, so this default still takes
                    // only tags other than 0, 10, 18 and 26. When parseUnknownField returns false, reading stops.
                    default: {
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // If device was already read, its current value becomes a builder. The
                        // newly parsed Device is passed to mergeFrom on that builder, and the
                        // built result replaces device.
                        DeviceBuilder subBuilder = null;
                        if (((bits & 0x00000001) == 0x00000001)) {
                            subBuilder = device.toBuilder();
                        }
                        device = input.readMessage(Device.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(device);
                            device = subBuilder.build();
                        }
                        // The bit is set after the check above, so that check sees only an earlier
                        // occurrence of device.
                        bits |= 0x00000001;
                        break;
                    }
                    case 18: {
                        bits |= 0x00000002;
                        // A repeated deviceId or remark simply overwrites the earlier value.
                        deviceId = input.readBytes();
                        break;
                    }
                    case 26: {
                        bits |= 0x00000004;
                        remark = input.readBytes();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Both failure paths pass this partly filled message to setUnfinishedMessage before throwing.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so unknownFields is always assigned and makeExtensionsImmutable always
            // runs.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }




    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public Parser<SessionInfo> getParserForType() {
        return PARSER;
    }

    public SessionInfo getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public boolean hasDevice() {
        return ((bits & 0x00000001) == 0x00000001);
    }

    public Device getDevice() {
        return device;
    }

    public boolean hasDeviceId() {
        return ((bits & 0x00000002) == 0x00000002);
    }



    public ByteString getDeviceId() {
        return deviceId;
    }

    public boolean hasRemark() {
        return ((bits & 0x00000004) == 0x00000004);
    }


    public ByteString getRemark() {
        return remark;
    }

    private void initFields() {
        device = Device.getDefaultInstance();
        deviceId = ByteString.EMPTY;
        remark = ByteString.EMPTY;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // Only device's presence is checked. The nested Device's own isInitialized is not consulted.
        if (!hasDevice()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceProto.accessorTable6
                .ensureFieldAccessorsInitialized(SessionInfo.class, SessionInfoBuilder.class);
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bits & 0x00000001) == 0x00000001)) {
            // Example: with device and remark set but not deviceId, size is CodedOutputStream.computeMessageSize(1, device) +
            // CodedOutputStream.computeBytesSize(3, remark) + getUnknownFields().getSerializedSize().
            size += CodedOutputStream.computeMessageSize(1, device);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeBytesSize(2, deviceId);
        }
        if (((bits & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream.computeBytesSize(3, remark);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Computes and caches the size first; the returned value is not used here.
        getSerializedSize();
        if (((bits & 0x00000001) == 0x00000001)) {
            // The nested device is written through output.writeMessage, while the two ByteString fields use output.writeBytes.
            output.writeMessage(1, device);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            output.writeBytes(2, deviceId);
        }
        if (((bits & 0x00000004) == 0x00000004)) {
            output.writeBytes(3, remark);
        }
        getUnknownFields().writeTo(output);
    }

    protected SessionInfoBuilder createBuilder(
            BuilderParent parent) {
        return new SessionInfoBuilder(parent);
    }

    /**
     * Returns the same builder as createBuilder, widened to Message.Builder.
     */
    @Override
    protected Message.Builder newBuilderForType(
            BuilderParent parent) {
        return createBuilder(parent);
    }

    public SessionInfoBuilder newBuilderForType() {
        return newBuilder();
    }

    public SessionInfoBuilder toBuilder() {
        return toBuilderFrom(this);
    }

}
