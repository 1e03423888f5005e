/*
 * Holds an immutable message with a nested Device and two g fields, deviceId and remark, each
 * flagged in bits. Instances come from builders, from parseFrom through PARSER, or from the stream
 * constructor. That constructor fills fields from tagged input and merges a repeated device into
 * the earlier one. Serialization calls b() to cache the size, then writes the set fields in order
 * 1, 2, 3, followed by unknownFields. The message counts as initialized only when device is
 * present.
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

public final class SessionInfo extends
        en implements CommandOrBuilder {

    /**
     * Built by the no-init constructor and then filled by initFields, so it has the default
     * Device, g.a for both g fields, and no bits set.
     */
    private static final SessionInfo DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SessionInfo(true);
        DEFAULT_INSTANCE.initFields();
    }

    private final hs unknownFields;

    /**
     * 0x1 marks device as present, 0x2 marks deviceId and 0x4 marks remark.
     */
    int bits;

    Device device;

    g deviceId;

    g remark;

    private byte memoizedIsInitialized = -1;

    private int memoizedSerializedSize = -1;

    private SessionInfo(ep<?> builder) {
        super(builder);
        this.unknownFields = builder.h();
    }

    private SessionInfo(boolean noInit) {
        this.unknownFields = hs.e();
    }

    public static SessionInfoBuilder toBuilderFrom(SessionInfo prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    /**
     * Delegates to PARSER.b, and failures surface as fm.
     */
    public static SessionInfo parseFrom(byte[] data)
            throws fm {
        return PARSER.b(data);
    }

    public static SessionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SessionInfoBuilder newBuilder() {
        return SessionInfoBuilder.create();
    }

    /**
     * Returned by j() and used by parseFrom. It is public and not final, so parseFrom uses
     * whichever instance the field holds at call time.
     */
    public static gq<SessionInfo> PARSER = new SessionInfoParser();

    // Reads the message field by field; a repeated device field is merged into the earlier one.
    private SessionInfo(n input, ej extensionRegistry)
            throws fm {
        // Defaults come first, so a parsed message without field 1 still returns Device's default
        // instance from getDevice rather than null.
        initFields();
        hu unknownFields =
                hs.c();
        try {
            boolean done = false;
            while (!done) {
                // Under the protocol buffer wire format, 10, 18 and 26 are fields 1, 2 and 3
                // length-delimited, for example 3<<3|2 = 26. A tag of 0 ends the loop.
                int tag = input.a();
                switch (tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    // Java matches case labels regardless of position, so this default still takes
                    // only tags other than 0, 10, 18 and 26. When a returns false, reading stops.
                    default: {
                        if (!a(input, unknownFields,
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
                        device = input.a(Device.PARSER, extensionRegistry);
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
                        deviceId = input.m();
                        break;
                    }
                    case 26: {
                        bits |= 0x00000004;
                        remark = input.m();
                        break;
                    }
                }
            }
        } catch (fm e) {
            // Both failure paths pass this partly filled message to a on the fm before throwing.
            throw e.a(this);
        } catch (IOException e) {
            throw new fm(
                    e.getMessage()).a(this);
        } finally {
            // Runs on success and on failure, so unknownFields is always assigned and X() always
            // runs.
            this.unknownFields = unknownFields.b();
            X();
        }
    }

    /**
     * A, B and z only delegate to toBuilder, getDefaultInstanceForType and newBuilderForType.
     */
    @Override
    public gf A() {
        return toBuilder();
    }

    @Override
    public gc B() {
        return getDefaultInstanceForType();
    }

    @Override
    public gd z() {
        return newBuilderForType();
    }

    @Override
    public final hs h() {
        return this.unknownFields;
    }

    @Override
    public gq<SessionInfo> j() {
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



    public g getDeviceId() {
        return deviceId;
    }

    public boolean hasRemark() {
        return ((bits & 0x00000004) == 0x00000004);
    }


    public g getRemark() {
        return remark;
    }

    private void initFields() {
        device = Device.getDefaultInstance();
        deviceId = g.a;
        remark = g.a;
    }

    @Override
    public final boolean a() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // Only device's presence is checked. The nested Device's own a() is not consulted.
        if (!hasDevice()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    protected ex a_() {
        return DeviceProto.accessorTable6
                .a(SessionInfo.class, SessionInfoBuilder.class);
    }

    @Override
    public int b() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bits & 0x00000001) == 0x00000001)) {
            // Example: with device and remark set but not deviceId, size is p.e(1, device) +
            // p.c(3, remark) + h().b().
            size += p
                    .e(1, device);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            size += p
                    .c(2, deviceId);
        }
        if (((bits & 0x00000004) == 0x00000004)) {
            size += p
                    .c(3, remark);
        }
        size += h().b();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void a(p output)
            throws IOException {
        // Computes and caches the size first; the returned value is not used here.
        b();
        if (((bits & 0x00000001) == 0x00000001)) {
            // The nested device is written through output.b, while the two g fields use output.a.
            output.b(1, device);
        }
        if (((bits & 0x00000002) == 0x00000002)) {
            output.a(2, deviceId);
        }
        if (((bits & 0x00000004) == 0x00000004)) {
            output.a(3, remark);
        }
        h().a(output);
    }

    protected SessionInfoBuilder createBuilder(
            er parent) {
        return new SessionInfoBuilder(parent);
    }

    /**
     * Returns the same builder as createBuilder, widened to gd.
     */
    @Override
    protected gd b(
            er parent) {
        return createBuilder(parent);
    }

    public SessionInfoBuilder newBuilderForType() {
        return newBuilder();
    }

    public SessionInfoBuilder toBuilder() {
        return toBuilderFrom(this);
    }

}
