/*
 * Declares a single callback, onCall, which takes no arguments.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm;

public interface GuessDrawCallback {
    void onCall();
}
