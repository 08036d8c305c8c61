/*
 * Declares the callbacks a room game component uses to reach the screen around it. Two providers
 * return nullable views for animation and the room background. Commands change layout: hiding the
 * right window, switching ViewPager2 paging, offsetting the chat area and fading or hiding views.
 * Event reports cover seat, invite, exit, style, collect and switch-to-player actions. Every other
 * method returns nothing, so those calls are one-way notifications whose effect the implementer
 * decides.
 */
package com.pelnoren.chunk.game

import android.view.View
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.model.accompany.AccompanyCollectType
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

/**
 * Callers must handle a null result from either view provider. onHideAllViews takes an end time on
 * the local clock, not a length of time.
 */
interface VoiceChatRoomGameHolderListener {

    /**
     * 提供用于动画的首页根view
     * @return 首页 root view
     */
    fun onProvideMainFragmentRootViewForAnimation(): View?

    /**
     * 提供房间背景view
     */
    fun onProvideRoomBackgroundView(): View?

    /**
     * 隐藏 右边窗口
     * @param hide 是否隐藏
     */
    fun hideRightWindow(hide: Boolean)

    /**
     * 请求同步游戏状态
     */
    fun requestSyncGameStatus()

    /**
     * 退出房间
     */
    fun onExitRoomClick()

    /**
     * 开始游戏失败(因为仍在惩罚期内)
     */
    fun onStartGameFailedBecauseIsInPunish()

    /**
     * 处理座位点击
     */
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, isLocked: Boolean, isPhysically: Boolean)

    /**
     * 在自动启动游戏 业务流程中,取消准备状态
     */
    fun onCancelPrepareInAutoStartGame()

    /**
     * 切换为玩家点击
     */
    fun onSwitchToPlayerClick(isFromJoinRoom: Boolean, pendingToUserSeat: SingerDuelSeatEntity?)

    /**
     * 开关Pager2的左右滚动
     */
    fun setViewPager2ScrollEnable(scrollEnable: Boolean)

    /**
     * 在非法状态下关闭麦位
     */
    fun turnOffSeatInIllegalState()

    /**
     * 允许淡出底部区域功能
     */
    fun onFadeOutBottomAreaEnabled(enabled: Boolean)

    /**
     * 弃用:主窗中头像的位置变动
     */
    fun onAvatarLocationDeprecated()

    /**
     * 隐藏所有view
     * @param durationEndWithLocalTime 以本地时间计的结束时间
     */
    fun onHideAllViews(hideAll: Boolean, durationEndWithLocalTime: Long)

    /**
     * 处理邀请点击
     */
    fun onInviteClicked()

    /**
     * 收藏歌曲
     * @param beatId
     * @param type
     */
    fun onCollectAccompany(beatId: Int, @AccompanyCollectType.AccompanyCollectTypeDef type: String)

    /**
     * 点击修改样式
     */
    fun processChangeStyleClicked()

    /**
     * 偏移聊天区域底部位置
     * @param offsetWithBottomBar 偏移值
     */
    fun offsetChatAreaBottom(offsetWithBottomBar: Int)

    /**
     * 点击了想玩
     */
    fun onWantPlayInviteClicked()
}
