/*
 * Integer constants 1 to 9 for scenario types, an annotation for marking such values, and a helper
 * that groups the two choose kinds.
 */
package com.pelnoren.chunk.controller.activity.mood;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface ScenarioType {

    int QUICK = 1;
    int NARRATE = 2;
    int CREATION = 3;
    int CHOOSE = 4;
    int ROOM_CHOOSE = 5;
    int PLUCK = 6;
    int CHORUS = 7;
    int CHORUS_WAITING = 8;
    int CHORUS_COMPLETE = 9;


    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface ScenarioTypeDef {
    }

    /**
     * True only for CHOOSE (4) and ROOM_CHOOSE (5).
     */
    static boolean isChoose(@ScenarioTypeDef int type) {
        return type == CHOOSE || type == ROOM_CHOOSE;
    }

}
