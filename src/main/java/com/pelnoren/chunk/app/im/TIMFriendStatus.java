/*
 * Integer status codes for friend and blacklist operations: success, already blacklisted when
 * adding, not blacklisted when removing, and unknown.
 */
package com.pelnoren.chunk.app.im;

public class TIMFriendStatus {
    /**
     * 成功
     */
    public static final int TIM_FRIEND_STATUS_SUCC = 1;
    /**
     * 已经在黑名单
     */
    public static final int TIM_ADD_BLACKLIST_FRIEND_STATUS_IN_BLACK_LIST = 2;
    /**
     * 不在黑名单
     */
    public static final int TIM_DEL_BLACKLIST_FRIEND_STATUS_NOT_IN_BLACK_LIST = 3;
    /**
     * 未知
     */
    public static final int TIM_FRIEND_STATUS_UNKNOWN = 4;
}
