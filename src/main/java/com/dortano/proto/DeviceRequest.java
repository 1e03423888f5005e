/*
 * Holds an immutable message with an int code_ and a payload_, and tracks whether each is present
 * with a bit in bits. Instances come from builders through the ep constructor, or from the stream
 * constructor, which fills fields from tagged input. One shared default instance has both fields
 * reset and no bits set. Writing goes through a(p), which first calls b() to cache the size, then
 * emits only the fields whose bits are set, followed by unknownFields.
 */
package com.dortano.proto;

import com.b.a.ej;
import com.b.a.en;
import com.b.a.ep;
import com.b.a.er;
import com.b.a.ex;
import com.b.a.fm;
import com.b.a.g;
import com.b.a.gc;
import com.b.a.gd;
import com.b.a.gf;
import com.b.a.gq;
import com.b.a.hs;
import com.b.a.hu;
import com.b.a.n;
import com.b.a.p;

import java.io.IOException;

public final class DeviceRequest extends
        en implements DeviceRequestOrBuilder {

    /**
     * Built in the static block with the no-init constructor followed by initFields, so
     * getDefaultInstance gives a code of 0 and no presence bits.
     */
    private static final DeviceRequest DEFAULT_INSTANCE;

    public static gq<DeviceRequest> PARSER = new DeviceRequestParser();

    static {
        DEFAULT_INSTANCE = new DeviceRequest(true);
        DEFAULT_INSTANCE.initFields();
    }

    private final hs unknownFields;
    /**
     * 0x1 marks code_ as present and 0x2 marks payload_. hasCode and hasPayload read these bits,
     * and b() and a(p) skip any field whose bit is clear.
     */
    int bits;
    int code_;

    // Holds either a String or its encoded g form.
    Object payload_;

    /**
     * -1 means a() has not run yet, 0 caches false and 1 caches true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * -1 means not yet computed. After the first b() the total is kept, so the b() call inside
     * a(p) repeats no work.
     */
    private int memoizedSerializedSize = -1;

    private DeviceRequest(ep<?> builder) {
        super(builder);
        this.unknownFields = builder.h();
    }

    // Reads the message field by field from the input stream.
    private DeviceRequest(n input, ej extensionRegistry)
            throws fm {
        // Defaults are set first, so fields absent from the input keep code 0 and the initial
        // payload.
        initFields();
        hu unknownFields =
                hs.c();
        try {
            boolean done = false;
            while (!done) {
                // Tags follow the protocol buffer wire format, which is the field number shifted
                // left three bits, or'd with the wire type. 8 is field 1 as a varint (1<<3|0) and
                // 18 is field 2 length-delimited (2<<3|2). A tag of 0 ends the loop.
                int tag = input.a();
                switch (tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    case 8: {
                        bits |= 0x00000001;
                        // A repeated field 1 overwrites the earlier value, and the bit stays set.
                        code_ = input.g();
                        break;
                    }
                    case 18: {
                        bits |= 0x00000002;
                        payload_ = input.m();
                        break;
                    }
                    default: {
                        // Any other tag goes to a together with unknownFields. If a returns false,
                        // reading stops as if the input had ended.
                        if (!a(input, unknownFields,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (fm e) {
            // Both failure paths pass this partly filled message to a on the fm before throwing
            // it.
            throw e.a(this);
        } catch (IOException e) {
            throw new fm(
                    e.getMessage()).a(this);
        } finally {
            // Runs on success and on failure, so the final unknownFields is always assigned and
            // X() always runs before the constructor exits.
            this.unknownFields = unknownFields.b();
            X();
        }
    }

    /**
     * Called only from the static block. It skips initFields, so that block calls initFields
     * afterwards.
     */
    private DeviceRequest(boolean noInit) {
        this.unknownFields = hs.e();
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

    /**
     * A, B and z only delegate to the typed toBuilder, getDefaultInstanceForType and
     * newBuilderForType.
     */
    @Override
    public gf A() {
        return toBuilder();
    }

    @Override
    public gc B() {
        return getDefaultInstanceForType();
    }

    protected DeviceRequestBuilder createBuilder(er parent) {
        return new DeviceRequestBuilder(parent);
    }

    @Override
    public void a(p output)
            throws IOException {
        // Called so the size is computed and cached; its return value is discarded here.
        b();
        if (((bits & 0x00000001) == 0x00000001)) {
            output.a(1, code_);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            output.a(2, getPayload());
        }
        // Unknown fields are written last, after known fields 1 and 2 in number order.
        h().a(output);
    }


    @Override
    public final boolean a() {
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
    protected ex a_() {
        return DeviceProto.accessorTable2
                .a(DeviceRequest.class, DeviceRequestBuilder.class);
    }


    @Override
    public int b() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bits & 0x00000001) == 0x00000001)) {
            size += p
                    .e(1, code_);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            size += p
                    .c(2, getPayload());
        }
        // Example: with only code set, size is p.e(1, code_) plus h().b(). The payload adds
        // nothing while bit 0x2 is clear.
        size += h().b();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public gq<DeviceRequest> j() {
        return PARSER;
    }

    /**
     * Returns the same builder as createBuilder, widened to gd.
     */
    @Override
    protected gd b(
            er parent) {
        return createBuilder(parent);
    }

    @Override
    public final hs h() {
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

    // Converts a String payload to g once and caches the result.
    public g getPayload() {
        // After the first conversion the cached g replaces the String, so later calls and
        // serialization take the else branch without converting again.
        Object ref = payload_;
        if (ref instanceof String) {
            g b =
                    g.a((String) ref);
            payload_ = b;
            return b;
        } else {
            return (g) ref;
        }
    }

    public DeviceRequestBuilder newBuilderForType() {
        return newBuilder();
    }

    public DeviceRequestBuilder toBuilder() {
        return toBuilderFrom(this);
    }

    @Override
    public gd z() {
        return newBuilderForType();
    }
}
