/*
 * Kinds of user list, from follows and fans to gifts and invites.
 */
package com.pelnoren.chunk.model.user.social;

/**
 * 关注类型（我的仓库）
 */
public enum FriendsEnum {

    FOLLOW,
    /**
     * 粉丝
     */
    FANS,
    BLACKLIST,
    /**
     * VIP心愿礼物
     */
    VIP_GIFT,
    /**
     * 游轮心愿礼物
     */
    YACHT_GIFT,
    COUPLE_INVITE
}
