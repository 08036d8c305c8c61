/*
 * Callback receiving one boolean, named isSend, per call.
 */
package com.pelnoren.chunk.app.im.parser;

public interface MessageSendIntercept {
    void run(boolean isSend);
}
