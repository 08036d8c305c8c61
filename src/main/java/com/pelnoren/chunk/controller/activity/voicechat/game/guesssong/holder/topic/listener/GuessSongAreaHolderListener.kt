/*
 * Declares the callbacks that the guess-song game area's holders use to report to their owner.
 * They cover clicks on seats, members and the red, blue and audience style buttons, and answer
 * messages read from chat. They also cover round-end and game-over results, style dialog and style
 * state syncs, and showing or hiding the enlarged MV still. The interface holds no state, and it
 * sets no order of calls; the implementer decides how and when each event is handled.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.listener

import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam

import org.json.JSONArray

/**
 * Every member is abstract, so an implementer must supply all of them, including both answer
 * overloads. onShowBigMVShot matches the signature of GuessSongMVShotHolder.Listener's only
 * method.
 */
interface GuessSongAreaHolderListener {

    /**
     * 引导是否跟随
     */
    fun checkHasFollowGuide()

    /**
     * 执行场景播放结束
     */
    fun onAnimEnd()

    /**
     * 观众区域点唱按钮点击
     */
    fun onAudienceStyleClick()

    /**
     * 蓝方歌手点唱区域按钮点击
     */
    fun onBlueStyleClick()

    /**
     * 屏幕大小切换
     */
    fun onConfigurationChanged()

    /**
     * 初始化游戏场景,显示游戏进行中场景时
     */
    fun onGuessSongGaming()

    /**
     * 显示游戏结果
     */
    fun onGuessSongResult(param: GuessSongGameOverParam)

    /**
     * 观众怀疑点唱按钮点击
     */
    fun onGuessSongTopicDoubtClick()

    /**
     * 隐藏大图mv大图
     */
    fun onHideBigMVShot()

    /**
     * 成员列表中的用户点击
     */
    fun onMemberClicked(member: VoiceChatRoomMemberEntity)

    /**
     * 成员中途逃跑
     */
    fun onMemberEscapeMidway()

    /**
     * 处理不带整句猜歌词与旋律的答题消息
     */
    fun onReceivedChatMessageAnsweredParams(
        userId: Int, textAnswerTime: Long, isPinyin: Boolean
    )

    /**
     * 处理带整句猜歌词与旋律的答题消息
     */
    fun onReceivedChatMessageAnsweredParams(
        userId: Int, textAnswerTime: Long, textAnswerContent: JSONArray?, isPinyin: Boolean
    )

    /**
     * 收到猜歌请求点赞成功
     */
    fun onReceivedCollectedSuccess()

    /**
     * 整轮结束执行
     */
    fun onReceivedEndOfRound()

    /**
     * 收到游戏邀请
     */
    fun onReceivedGameInvite()

    /**
     * 一轮游戏结束,麦位切换时需要等待麦位切换完成之后再执行同时收起动画
     */
    fun onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie()

    /**
     * 一轮游戏结束,麦位切换时需要等待麦位切换完成之后再执行同时展示动画
     */
    fun onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie()

    /**
     * 唱法邀请弹框开启
     */
    fun onReceivedOpenStyleDialog()

    /**
     * 点歌区域状态同步
     */
    fun onReceivedShowGuessSongScenesState(redStyle: String?, blueStyle: String?)

    /**
     * 点歌区域状态同步
     */
    fun onReceivedUpdateStyleState(entity: GuessSongStyleChooseEntity?, role: Int)

    /**
     * 红方歌手点唱区域按钮点击
     */
    fun onRedStyleClick()

    /**
     * 麦位点击
     */
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)

    /**
     * 显示大图mv大图
     * @param url   mv大图地址
     */
    fun onShowBigMVShot(url: String?)

    /**
     * 房间连麦申请上麦选择
     */
    fun requestChatRoomTurnMic()

}
