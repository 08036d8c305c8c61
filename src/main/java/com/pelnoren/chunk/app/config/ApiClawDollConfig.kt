/*
 * Holds the request paths for the claw-machine feature as compile-time string constants, so every
 * caller uses one spelling of each path. The paths fall into two groups: data endpoints under
 * /api/portal, and page paths under /portal. Each value is a path only, with no host.
 */
package com.pelnoren.chunk.app.config

/**
 * 娃娃机接口
 */
object ApiClawDollConfig {
 
    /** banner点击统计 */
    const val CLAW_DOLL_BANNER_CLICK = "/api/portal/banner/click"

    /** 获取公主币兑换方案列表 */
    const val CLAW_DOLL_SCHEMES = "/api/portal/coin/exchange/schemes"

    /** 公主币兑换 */
    const val CLAW_DOLL_EXCHANGE = "/api/portal/coin/exchange"

    /** 钻石充值方案 */
    const val CLAW_DOLL_DIAMOND_SCHEMES = "/api/portal/recharge/diamond/schemes"

    /** 家园真人 */
    const val CLAW_DOLL_HOME = "/api/portal/hometown"

    /** 房间详情 */
    const val CLAW_DOLL_ROOM = "/api/portal/rooms"

    /** 获取所有空闲&倒计时小于30&时间最多的房间列表(一个) */
    const val CLAW_DOLL_PORTAL_ROOMS_LIVE = "/api/portal/rooms/live"
    /** 游戏主动放弃  */
    const val CLAW_DOLL_ROOM_GIVE_UP = "/api/portal/game/right"
    /** 房间分享 */
    const val CLAW_DOLL_ROOM_SHARE = "/api/portal/rooms/share"
    /** 围观主播 */
    const val CLAW_DOLL_LOOK_PARTY_USER = "/api/portal/party/users"
    /** 排队用户 */
    const val CLAW_DOLL_QUEUE = "/api/portal/rooms/queue"
    /** 房间成员列表  */
    const val CLAW_DOLL_MEMBER_LIST = "/api/portal/rooms/users"
    /** 检查是否有转购换过奖品 */
    const val CLAW_DOLL_AWARD_CHECK = "/api/portal/mine/awards/had/dresses"
    /** 奖品兑换为币/转换为真实物品 */
    const val CLAW_DOLL_RECEIVE_AWARDS = "/api/portal/mine/awards/receive"
    /** 在夹娃娃结束后，领取区弹框的奖品信息 */
    const val CLAW_DOLL_AWARD_VIEW_REPORT = "/api/portal/rooms/detail"
    /** 提交用户的设备反馈报告 */
    const val CLAW_DOLL_SUBMIT_FEEDBACK = "/api/portal/rooms/feedbacks"
    /** 申诉记录列表 */
    const val CLAW_DOLL_APPEAL_RECORD = "/api/portal/rooms/appeal/rounds"
    /** 申诉 */
    const val CLAW_DOLL_SUBMIT_APPEAL = "/api/portal/mine/round/appeals"

    /**
     * Page paths from here on lack the /api prefix that the endpoint paths above carry.
     */
    const val CLAW_DOLL_WEB_HELP = "/portal/help"

    const val CLAW_DOLL_WEB_MY_PRIZE = "/portal/my-prize"

    /**
     * Same path as CLAW_DOLL_WEB_MY_PRIZE with the tab query already attached, so any further
     * query parameter must be joined with & rather than ?.
     */
    const val CLAW_DOLL_WEB_MY_PRIZE_OBJECT = "/portal/my-prize?tab=actual"

    const val CLAW_DOLL_WEB_MY_GAME_RECORD = "/portal/my-game-record"

    const val CLAW_DOLL_WEB_MY_CONSUMPTION = "/portal/my-consumption"
}
