/*
 * Enumerates seven platform constants with wire numbers 1 to 7, each one above its index.
 * forNumber maps a number back to its constant, and getNumber() returns the number.
 */
package com.dortano.proto;

import com.google.protobuf.Internal;

public enum PlatformType
        implements Internal.EnumLite {
    EPT_ios(0, 1),
    EPT_andriod(1, 2),
    EPT_wp(2, 3),
    EPT_s60v3(3, 4),
    EPT_s60v5(4, 5),
    EPT_s40(5, 6),
    EPT_bb(6, 7),
    ;

    private static Internal.EnumLiteMap<PlatformType> internalValueMap;
    private static final PlatformType[] VALUES = values();

    static {
        internalValueMap = new PlatformTypeConverter();
    }

    private final int index;
    private final int number;

    PlatformType(int index, int number) {
        this.index = index;
        this.number = number;
    }

    /**
     * Any value outside 1 to 7, including 0, yields null, so callers must handle that case. For
     * example, forNumber(4) gives EPT_s60v3, whose index is 3.
     */
    public static PlatformType forNumber(int value) {
        switch (value) {
            case 1:
                return EPT_ios;
            case 2:
                return EPT_andriod;
            case 3:
                return EPT_wp;
            case 4:
                return EPT_s60v3;
            case 5:
                return EPT_s60v5;
            case 6:
                return EPT_s40;
            case 7:
                return EPT_bb;
            default:
                return null;
        }
    }

    @Override
    public final int getNumber() {
        return number;
    }
}
