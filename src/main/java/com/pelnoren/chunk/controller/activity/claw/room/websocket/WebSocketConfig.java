/*
 * Constants shared by the websocket classes: the event names WSMsgParser switches on, the WsStatus
 * values WSManagerImp moves between, and the close codes and reasons.
 */
package com.pelnoren.chunk.controller.activity.claw.room.websocket;

public interface WebSocketConfig {
    interface IMsgType {
        String START_GAME = "connect";
        String GAME_RESULT = "result";
    }

    interface WsStatus {
        /**
         * Equals the initial value of mCurrentStatus.
         */
        int DISCONNECTED = -1;
        int CONNECTING = 0;
        int CONNECTED = 1;
        int RECONNECT = 2;
    }

    interface CODE {
        /**
         * 1000 is the standard normal-closure code; 1001 is posted locally when a close cannot
         * start.
         */
        int NORMAL_CLOSE = 1000;
        int ABNORMAL_CLOSE = 1001;
    }

    interface TIP {
        String NORMAL_CLOSE = "normal close";
        String ABNORMAL_CLOSE = "abnormal close";
    }
}
