/*
 * An Internal.EnumLiteMap for EisMode, stored as that enum's internalValueMap.
 */
package com.dortano.proto;

import com.google.protobuf.Internal;

final class EisModeConverter
        implements Internal.EnumLiteMap<EisMode> {
    public EisMode findValueByNumber(int number) {
        return EisMode.forNumber(number);
    }

}
