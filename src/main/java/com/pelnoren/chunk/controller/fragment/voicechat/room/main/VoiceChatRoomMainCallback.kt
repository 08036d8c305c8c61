/*
 * Declares the callbacks that an implementer of the voice chat room's main screen must supply.
 * They cover closing the floating window, message and avatar interactions, seat clicks, follow
 * actions, soft keyboard and screen recording control, treasure box lookup by screen position, the
 * gift panel and gift fly animations, and the buttons on the singer duel result dialog. The
 * interface holds no state of its own: each call only passes values, and what happens is left to
 * the implementer. Callers can also read an optional gift track config through a property.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.main

import android.content.res.Configuration
import android.graphics.PointF
import android.graphics.RectF
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.PanelUserEntity

/**
 * Every method returns Unit, so any result, such as a found treasure box, has to reach the caller
 * through the implementer's own side effects.
 */
interface VoiceChatRoomMainCallback {

    /**
     * 关闭房间
     */
    fun onCloseFloatWindow()

    /**
     * at 我
     */
    fun onAtMeClicked()

    /**
     * Takes no arguments, so the implementer must work out which room's gift ranking to show from
     * its own state.
     */
    fun roomGiftRankClick()

    /**
     * Carries no payload, so the implementer must read any activity data from its own state.
     */
    fun receivedRoomActivity()

    /**
     * 长按弹出禁言删除消息等菜单
     */
    fun onLongClickUserAvatar(sender: BaseUserEntity)

    /**
     * 消息中超链点击
     */
    fun onMessageLinkClicked(link: String)

    /**
     * onReceivedSeatClicked
     */
    fun onReceivedSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)

    /**
     * received user follow
     */
    fun followUser(userId: BaseUserEntity, action: String)

    /**
     * An overload of followUser that passes both the sender and the receiver of the follow,
     * together with the same action string as the single-user form.
     */
    fun followUser(sender: BaseUserEntity, receiver: BaseUserEntity, action: String)

    /**
     * closeSoftKeyboardInput
     */
    fun closeSoftKeyboardInput()

    /**
     * 强制通知软键盘输入高度
     */
    fun forceNotifySoftKeyboardHeight()

    /**
     * 清除房间场次动画
     */
    fun clearEnterRoomAnim()

    /**
     * 开启录屏
     */
    fun startRecordScreen()

    /**
     * 停止屏幕录制
     */
    fun stopRecordScreen()

    /**
     * onBackPressed
     */
    fun onBackPressed()

    /**
     * onConfigurationChanged
     */
    fun onConfigurationChanged(newConfig: Configuration)

    /**
     * 获取当前宝箱
     */
    fun getCurrentTreasureBox(xInScreen: Int, yInScreen: Int, width: Int, height: Int,
                              point: PointF, moveCount: Long)

    /**
     * openSendGiftPanel
     */
    fun openSendGiftPanel(userEntity: PanelUserEntity)

    /**
     * onShowVoiceChatRoomUserPanel
     */
    fun onShowVoiceChatRoomUserPanel(userId: Int, user: BaseUserEntity)

    /**
     * 开启麦位
     */
    fun onAddExclusiveSeat(seatNo: Int)

    /**
     * 礼物飞行目标：主麦位
     *
     * @param mIvGoalPos 目标麦位序号
     */
    fun onGiftFlyAnimationToNormalSeat(anchorImg: ImageView, mIvGoalPos: Int)

    /**
     * 礼物飞行目标：专属麦位
     *
     * @param mIvGoalPos 目标麦位序号
     */
    fun onGiftFlyAnimationToExclusiveSeat(context: Fragment, anchorImg: ImageView, mIvGoalPos: Int)

    /**
     * 礼物飞行目标：普通房间主播位
     *
     */
    fun onGiftFlyAnimationToRect(anchorImg: ImageView, rectF: RectF)

    /**
     * 清唱对战：唱完打分后弹出的弹窗上，点击关注
     */
    fun onSingerDuelSingResultFollowClicked(message: SingerDuelSingResultMessage, action: Runnable?)

    /**
     * 清唱对战：唱完打分后弹出的弹窗上，点击举报
     *
     */
    fun onSingerDuelSingResultReportClicked(message: SingerDuelSingResultMessage, runnable: Runnable?)

    /**
     * 清唱对战：唱完打分后弹出的弹窗上，点击送礼物
     *
     */
    fun onSingerDuelSingResultSendGiftClicked(message: SingerDuelSingResultMessage)

    /**
     * This read-only property may be null, so callers must handle the case where no gift track
     * config is available.
     */
    val trackConfig: VoiceChatGiftTrackConfig2?

    /**
     * 点击了谜题
     */
    fun onClickedPuzzle()

}
