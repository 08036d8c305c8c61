/*
 * Defines four source keys and a StringDef annotation that limits annotated String fields,
 * methods, parameters and locals to exactly those four values.
 */
package com.pelnoren.chunk.controller.dialog;

import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface UserPanelSource {
    String DRAWGUESS_HOME = "drawguessHome";
    String GRAB_HOME = "grabHome";
    String SONGQUIZ_HOME = "songquizHome";
    String VOICE_CHAT_ROOM_SHARK_BITE = "sharkbite";

    @StringDef(value = { DRAWGUESS_HOME, GRAB_HOME, SONGQUIZ_HOME, VOICE_CHAT_ROOM_SHARK_BITE })
    @Target(value = { ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    @interface Def {
    }
}
