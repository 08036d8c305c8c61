package com.pelnoren.chunk.controller.activity.roomsub.limit.talk;

/**
 * Marks int results that are one of the two constants below.
 */
public @interface LimitStatus {

    int LIMIT_STATUS_REMOVE = 0; // 添加或者移除 某一项
    int LIMIT_STATUS_ADD = 1; // 添加或者移除 某一项
}
