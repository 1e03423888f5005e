/*
 * An fk for PlatformType, stored as that enum's internalValueMap.
 */
package com.dortano.proto;

import com.b.a.fk;

final class PlatformTypeConverter
        implements fk<PlatformType> {

}
