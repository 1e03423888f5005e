/*
 * An Internal.EnumLiteMap for PlatformType, stored as that enum's internalValueMap.
 */
package com.dortano.proto;

import com.google.protobuf.Internal;

final class PlatformTypeConverter
        implements Internal.EnumLiteMap<PlatformType> {
    public PlatformType findValueByNumber(int number) {
        return PlatformType.forNumber(number);
    }

}
