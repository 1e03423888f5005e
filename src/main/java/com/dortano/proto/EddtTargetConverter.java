/*
 * An fk for EddtTarget, stored as that enum's internalValueMap.
 */
package com.dortano.proto;

import com.b.a.fk;

final class EddtTargetConverter
        implements fk<EddtTarget> {

}
