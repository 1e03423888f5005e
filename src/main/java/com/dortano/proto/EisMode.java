/*
 * Lists two modes whose wire numbers are one above their indexes, and maps numbers back to
 * constants through forNumber.
 */
package com.dortano.proto;

import com.google.protobuf.Internal;

public enum EisMode
        implements Internal.EnumLite {
    EIS_deviceChat(0, 1),
    EIS_autoSync(1, 2),
    ;

    private static Internal.EnumLiteMap<EisMode> internalValueMap;
    private static final EisMode[] VALUES = values();

    static {
        internalValueMap = new EisModeConverter();
    }

    private final int index;
    private final int number;

    EisMode(int index, int number) {
        this.index = index;
        this.number = number;
    }

    /**
     * forNumber(0) returns null, because 0 is an index here but not a number. forNumber(2) returns
     * EIS_autoSync.
     */
    public static EisMode forNumber(int value) {
        switch (value) {
            case 1:
                return EIS_deviceChat;
            case 2:
                return EIS_autoSync;
            default:
                return null;
        }
    }

    @Override
    public final int getNumber() {
        return number;
    }
}
