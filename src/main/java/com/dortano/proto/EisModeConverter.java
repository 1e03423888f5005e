/*
 * An fk for EisMode, stored as that enum's internalValueMap.
 */
package com.dortano.proto;

import com.b.a.fk;

final class EisModeConverter
        implements fk<EisMode> {

}
