/*
 * Holds an immutable message with an int code_ and a payload_, and tracks whether each is present
 * with a bit in bits. Instances come from builders through the builder constructor, or from the stream
 * constructor, which fills fields from tagged input. One shared default instance has both fields
 * reset and no bits set. Writing goes through writeTo, which first calls getSerializedSize to cache the size, then
 * emits only the fields whose bits are set, followed by unknownFields.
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

public final class DeviceRequest extends
        GeneratedMessage implements DeviceRequestOrBuilder {

    /**
     * Built in the static block with the no-init constructor followed by initFields, so
     * getDefaultInstance gives a code of 0 and no presence bits.
     */
    private static final DeviceRequest DEFAULT_INSTANCE;

    public static Parser<DeviceRequest> PARSER = new DeviceRequestParser();

    static {
        DEFAULT_INSTANCE = new DeviceRequest(true);
        DEFAULT_INSTANCE.initFields();
    }

    private final UnknownFieldSet unknownFields;
    /**
     * 0x1 marks code_ as present and 0x2 marks payload_. hasCode and hasPayload read these bits,
     * and getSerializedSize and writeTo skip any field whose bit is clear.
     */
    int bits;
    int code_;

    // Holds either a String or its encoded ByteString form.
    Object payload_;

    /**
     * -1 means isInitialized has not run yet, 0 caches false and 1 caches true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * -1 means not yet computed. After the first getSerializedSize the total is kept, so the call
     * inside writeTo repeats no work.
     */
    private int memoizedSerializedSize = -1;

    DeviceRequest(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    // Reads the message field by field from the input stream.
    DeviceRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Defaults are set first, so fields absent from the input keep code 0 and the initial
        // payload.
        initFields();
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Tags follow the protocol buffer wire format, which is the field number shifted
                // left three bits, or'd with the wire type. 8 is field 1 as a varint (1<<3|0) and
                // 18 is field 2 length-delimited (2<<3|2). A tag of 0 ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    case 8: {
                        bits |= 0x00000001;
                        // A repeated field 1 overwrites the earlier value, and the bit stays set.
                        code_ = input.readInt32();
                        break;
                    }
                    case 18: {
                        bits |= 0x00000002;
                        payload_ = input.readBytes();
                        break;
                    }
                    default: {
                        // Any other tag goes to parseUnknownField together with unknownFields. If it
                        // returns false, reading stops as if the input had ended.
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Both failure paths pass this partly filled message to setUnfinishedMessage on the
            // exception before throwing it.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so the final unknownFields is always assigned and
            // makeExtensionsImmutable always runs before the constructor exits.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Called only from the static block. It skips initFields, so that block calls initFields
     * afterwards.
     */
    private DeviceRequest(boolean noInit) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static DeviceRequestBuilder toBuilderFrom(DeviceRequest prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public static DeviceRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DeviceRequestBuilder newBuilder() {
        return DeviceRequestBuilder.create();
    }

    private void initFields() {
        code_ = 0;
        payload_ = "";
    }



    protected DeviceRequestBuilder createBuilder(BuilderParent parent) {
        return new DeviceRequestBuilder(parent);
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called so the size is computed and cached; its return value is discarded here.
        getSerializedSize();
        if (((bits & 0x00000001) == 0x00000001)) {
            output.writeInt32(1, code_);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            output.writeBytes(2, getPayload());
        }
        // Unknown fields are written last, after known fields 1 and 2 in number order.
        getUnknownFields().writeTo(output);
    }


    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        // code is the only required field, and a missing payload does not fail this check.
        if (!hasCode()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceProto.accessorTable2
                .ensureFieldAccessorsInitialized(DeviceRequest.class, DeviceRequestBuilder.class);
    }


    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bits & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeInt32Size(1, code_);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeBytesSize(2, getPayload());
        }
        // Example: with only code set, size is CodedOutputStream.computeInt32Size(1, code_) plus getUnknownFields().getSerializedSize(). The payload adds
        // nothing while bit 0x2 is clear.
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public Parser<DeviceRequest> getParserForType() {
        return PARSER;
    }

    /**
     * Returns the same builder as createBuilder, widened to Message.Builder.
     */
    @Override
    protected Message.Builder newBuilderForType(
            BuilderParent parent) {
        return createBuilder(parent);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    public DeviceRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public boolean hasCode() {
        return ((bits & 0x00000001) == 0x00000001);
    }

    public int getCode() {
        return code_;
    }

    public boolean hasPayload() {
        return ((bits & 0x00000002) == 0x00000002);
    }

    // Converts a String payload to ByteString once and caches the result.
    public ByteString getPayload() {
        // After the first conversion the cached ByteString replaces the String, so later calls and
        // serialization take the else branch without converting again.
        Object ref = payload_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            payload_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public DeviceRequestBuilder newBuilderForType() {
        return newBuilder();
    }

    public DeviceRequestBuilder toBuilder() {
        return toBuilderFrom(this);
    }

}
