/*
 * Callbacks that WSManagerImp delivers on the main thread through its Handler.
 */
package com.pelnoren.chunk.controller.activity.claw.room.websocket;

import com.pelnoren.chunk.model.claw.websocket.BaseMsg;

public interface IWsSubscribe {
    void onOpen();

    /**
     * Raised each time the manager's status is set to DISCONNECTED, not only when the socket
     * fails.
     */
    void onFailure();

    void onMessage(BaseMsg msg);

    void onClosing(int code);

    void onClosed(int code);

    void onReconnect();
}
