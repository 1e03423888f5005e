/*
 * An Internal.EnumLiteMap for EddtTarget, stored as that enum's internalValueMap.
 */
package com.dortano.proto;

import com.google.protobuf.Internal;

final class EddtTargetConverter
        implements Internal.EnumLiteMap<EddtTarget> {
    public EddtTarget findValueByNumber(int number) {
        return EddtTarget.forNumber(number);
    }

}
