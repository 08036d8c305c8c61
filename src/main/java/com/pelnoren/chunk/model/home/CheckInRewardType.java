/*
 * Integer codes 1 to 12 naming each check-in reward kind, with a marker annotation for values that
 * carry one.
 */
package com.pelnoren.chunk.model.home;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface CheckInRewardType {

    int TYPE_EXP = 1;
    int TYPE_KD = 2;
    int TYPE_KD_SMALL = 3;
    int TYPE_KD_LARGE = 4;
    int TYPE_PENDANT = 5;
    int TYPE_PANEL = 6;
    int TYPE_BOX = 7;
    int TYPE_CAR = 8;
    int TYPE_ON_MIC_QUEUE = 9;
    int TYPE_IN_MIC_QUEUE = 10;
    int TYPE_CHAT_BUBBLE = 11;
    int TYPE_PROFILE_FLOAT = 12;

    /**
     * It has no retention setting, so Java's default class retention applies and reflection cannot
     * see it at runtime.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface CheckInRewardTypeDef {

    }
}
