/*
 * Enumerates three targets, each with a declaration index and a wire number. forNumber maps a
 * number back to its constant. The numbers are not contiguous, so the last constant's number
 * differs from its index.
 */
package com.dortano.proto;

import com.google.protobuf.Internal;

public enum EddtTarget
        implements Internal.EnumLite {
    EDDT_manufatureSvr(0, 0),
    EDDT_wxWristBand(1, 1),
    EDDT_wxDeviceHtmlChatView(2, 10001),
    ;

    private static Internal.EnumLiteMap<EddtTarget> internalValueMap;
    private static final EddtTarget[] VALUES = values();

    static {
        internalValueMap = new EddtTargetConverter();
    }

    private final int index;
    private final int number;

    EddtTarget(int index, int number) {
        this.index = index;
        this.number = number;
    }

    /**
     * forNumber(10001) gives EDDT_wxDeviceHtmlChatView, while forNumber(2) gives null because no
     * constant has number 2.
     */
    public static EddtTarget forNumber(int value) {
        switch (value) {
            case 0:
                return EDDT_manufatureSvr;
            case 1:
                return EDDT_wxWristBand;
            case 10001:
                return EDDT_wxDeviceHtmlChatView;
            default:
                return null;
        }
    }

    /**
     * Returns the wire number, not the index.
     */
    @Override
    public final int getNumber() {
        return number;
    }
}
