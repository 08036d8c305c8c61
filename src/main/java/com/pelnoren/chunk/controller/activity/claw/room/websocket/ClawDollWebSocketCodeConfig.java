/*
 * Numeric result codes carried in server websocket messages. WSMsgParser picks a message subclass
 * from START_GAME, JOIN_QUEUE and USER_BAN, and WSManagerImp closes the connection for every code
 * other than START_GAME.
 */
package com.pelnoren.chunk.controller.activity.claw.room.websocket;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface ClawDollWebSocketCodeConfig {
    int SERVICE_ERROR = 500;

    int START_GAME = 200;
    int JOIN_QUEUE = 201;
    int NOT_ENOUGH_COIN = 402;
    int ROOM_DISABLE = 403;
    int NOT_TARGET_DISTRICT = 406;
    int QUEUE_FULL = 413;
    int PRIZE_PROCUREMENT = 425;
    int NOT_ENOUGH_TICKET_AND_NOT_NOTIFY = 428;
    int USER_BAN = 489;

    int MACHINE_MISSING = 502;
    int MACHINE_DISABLE = 503;

    /**
     * Marker annotation for fields, methods, parameters and locals holding one of these codes; it
     * declares no allowed values.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface WebSocketCodeDef {
    }
}
