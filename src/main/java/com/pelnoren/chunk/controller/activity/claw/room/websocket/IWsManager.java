/*
 * Connection control contract implemented by WSManagerImp: start and stop the socket, read or set
 * its WsStatus value, and reach the OkHttp WebSocket.
 */
package com.pelnoren.chunk.controller.activity.claw.room.websocket;

import okhttp3.WebSocket;

/**
 * WebSocket管理接口
 */
public interface IWsManager {

    WebSocket getWebSocket();

    void startConnect();

    void stopConnect();

    boolean isWsConnected();

    int getCurrentStatus();

    void setCurrentStatus(int currentStatus);
}
