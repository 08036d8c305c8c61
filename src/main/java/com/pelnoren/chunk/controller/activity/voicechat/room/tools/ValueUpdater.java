/*
 * Receives a progress fraction that implementations map to concrete values.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

public interface ValueUpdater {

    void fraction(float fraction);
}
