/*
 * Integer source codes, one per context, plus a source-retained IntDef so lint flags int arguments
 * outside this set.
 */
package com.pelnoren.chunk.controller.fragment.v2face.config;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface FromConfig {
    int GRAB = 1;
    int ROOM = 2;
    int CHAT = 3;
    int GROUP = 4;
    int CHAT_ROOM =5;
    int FLASH_ROOM =6;


    int OTHER = -1;
    @IntDef(value = {GRAB,ROOM,CHAT,GROUP,CHAT_ROOM,OTHER,FLASH_ROOM})
    @Retention(RetentionPolicy.SOURCE)
    @interface FromConfigDef {}
}
