/*
 * Marker annotation with no elements, allowed on fields, methods, parameters and local variables.
 */
package com.pelnoren.chunk.controller.activity.groom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface GoldenMelodyGrabRoomAccompanyCollectStatus {
}
