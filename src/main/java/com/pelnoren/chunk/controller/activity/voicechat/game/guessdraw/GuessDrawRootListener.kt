/*
 * Callback interface that the guess-draw root screen uses to pass user actions and game events to
 * its host: exit, seat and member clicks, invites, a player escaping, a failed start because of a
 * punishment, and changes to the top margin of the draw area. It also offers one query for whether
 * a treasure box exists.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

interface GuessDrawRootListener {

    /***
     * 退出房间
     */
    fun onExitRoomClick()

    /**
     * 选择座位
     */
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean);

    /**
     * 点击某个玩家
     */
    fun onMemberClicked(member: VoiceChatRoomMemberEntity?)

    /**
     * 滑动到房间主界面
     */
    fun onScrollToRoomMainFragment()

    /**
     * 邀请好友
     */
    fun onInviteClicked()


    /**
     * 玩家逃局
     */
    fun onMemberEscapeMidway()

    /**
     * 游戏结束邀请房间里坐着的成员上麦
     */
    fun guessDrawInviteRoomOnSeatOfJoinGame()

    /**
     * 开始游戏错误，因为被禁言
     */
    fun onStartGameFaileBecauseIsInPunish()

    /**
     * 调整管框顶部
     */
    fun onGuessDrawAreaMarginTopChange(top: Int)

    /**
     * 判断是否存在宝箱
     **/
    fun hasTreasureBox():Boolean
}
