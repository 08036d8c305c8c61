/*
 * Holds the claw game's fixed settings: claw move directions, room status codes, machine state
 * strings, prize kinds, currency type strings and timing values. Four annotations at the end
 * restrict annotated fields, methods, parameters and locals to one of these sets, so lint can flag
 * stray values.
 */
package com.pelnoren.chunk.controller.activity.claw;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * This config contains only game configuration static information.
 */

public interface IClawDollConfig {

    /**
     * 向左
     */
    int CLAW_MOVE_LEFT = 0;
    /**
     * 向右
     */
    int CLAW_MOVE_RIGHT = 1;
    /**
     * 向前
     */
    int CLAW_MOVE_FORWARD = 2;
    /**
     * 向后
     */
    int CLAW_MOVE_BACK = 3;

    /**
     * The room is enabled.
     */
    int CLAW_ROOM_STATUS_ENABLE = 1;

    /**
     * The room disabled to enter.
     */
    int CLAW_ROOM_STATUS_DISABLE = 2;

    /**
     * 维护中
     */
    int CLAW_ROOM_STATUS_MAINTAIN = 3;

    /**
     * 休息中
     */
    int CLAW_ROOM_STATUS_REST = 4;

    /**
     * 游戏空闲
     */
    String CLAW_ROOM_MACHINE_STATUS_IDLE = "Idle";

    /**
     * 游戏时发生机器故障或者异常现象等
     */
    String CLAW_ROOM_MACHINE_STATUS_MAINTAIN = "Maintain";

    /**
     * 进入游戏后，但是没有开始抓取
     */
    String CLAW_ROOM_MACHINE_STATUS_PROCUREMENT = "Procurement";

    /**
     * 进入游戏后，正在抓取行为中。
     */
    String CLAW_ROOM_MACHINE_STATUS_GAMING = "Gaming";

    /**
     * 等待服务器下发抓取结果。
     */
    String CLAW_ROOM_MACHINE_STATUS_GAME_WAIT_RESULT = "GameWaitResult";

    /**
     * 游戏完成 已下抓
     */
    String CLAW_ROOM_MACHINE_STATUS_GAME_DONE = "GameDone";

    /**
     * 机器中部署的真实奖品。
     */
    int CLAW_ROOM_REAL_PRIZE = 1;
    /**
     * 机器中部署的虚拟奖品。
     */
    int CLAW_ROOM_VIRTUAL_PRIZE = 2;

    /**
     * 使用虚拟币币的类型。
     */
    String CLAW_ROOM_CURRENCY_TYPE_GAME_COIN = "token";

    /**
     * 使用钻石币的类型。
     */
    String CLAW_ROOM_CURRENCY_TYPE_DIAMOND = "diamond";

    /**
     * HeartbeatPacket interval during the game(ms)
     */
    long HEARTBEAT_PACKET_INTERVAL = 45 * 1000;

    /**
     * Start game count time interval
     */
    int PRUDENT_START_GAME_COUNT = 5;

    /**
     * IncomingNewMessage after 60s user will off line
     */
    long IM_DISCONNECTED_DELAY_TIME = 60000L;


    /**
     * Limits an annotated String to "diamond" or "token"; lint compares exact literals, so a
     * different case or spelling is flagged.
     */
    @Target(value = {ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @StringDef(value = {
            CLAW_ROOM_CURRENCY_TYPE_DIAMOND,
            CLAW_ROOM_CURRENCY_TYPE_GAME_COIN
    })
    @interface RoomCurrencyTypeDef {
    }

    /**
     * Room status codes run from 1 to 4. They overlap the direction codes 0 to 3, so only this
     * annotation tells lint that a direction passed as a room status is wrong.
     */
    @Target(value = {ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef(value = {
            CLAW_ROOM_STATUS_ENABLE,
            CLAW_ROOM_STATUS_DISABLE,
            CLAW_ROOM_STATUS_MAINTAIN,
            CLAW_ROOM_STATUS_REST,
    })
    @interface RoomTypeDef {
    }

    /**
     * Directions are 0 to 3 in left, right, forward, back order; 1 to 3 are also valid room
     * statuses, so mixing them compiles without complaint unless these annotations are used.
     */
    @Target(value = {ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef(value = {
            CLAW_MOVE_LEFT,
            CLAW_MOVE_RIGHT,
            CLAW_MOVE_FORWARD,
            CLAW_MOVE_BACK,
    })
    @interface ClawDirection {
    }

    /**
     * The six machine states are compared as exact strings, so a value such as "idle" in lower
     * case matches none of them.
     */
    @Target(value = {ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @StringDef(value = {
            CLAW_ROOM_MACHINE_STATUS_IDLE,
            CLAW_ROOM_MACHINE_STATUS_MAINTAIN,
            CLAW_ROOM_MACHINE_STATUS_PROCUREMENT,
            CLAW_ROOM_MACHINE_STATUS_GAMING,
            CLAW_ROOM_MACHINE_STATUS_GAME_WAIT_RESULT,
            CLAW_ROOM_MACHINE_STATUS_GAME_DONE,
    })
    @interface RoomMachineStatusDef {
    }
}
