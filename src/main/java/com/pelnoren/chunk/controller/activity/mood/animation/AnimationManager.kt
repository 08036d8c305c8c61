/*
 * Coordinates gift track animations for moods through two AnimationPlayer instances. One is
 * long-lived and plays gifts received by the current mood. The other is created each time a gift
 * is sent to a track view that the received player does not drive. The received player is rebuilt
 * with buildReceivedGiftTrackAnimPlayer, filled with bindPlayData and started with
 * playReceivedGiftTrackAnim. resume, destroy and the effect-video setting reach both players,
 * while pause and stopReceivedGiftAnim reach only the received one.
 */
package com.pelnoren.chunk.controller.activity.mood.animation

import android.text.TextUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.mood.gift.GiftsInfo

/**
 * 管心情礼物动画
 */
class AnimationManager {
    /**
     * A single instance is reused across moods; it is reset before each init, so it never mixes
     * two moods' state.
     */
    private val receivedAnimationPlayer: AnimationPlayer = AnimationPlayer()
    /**
     * Replaced on every send that misses the received player; it is null until the first such
     * send.
     */
    private var sendAnimationPlayer: AnimationPlayer? = null


    private var showEffectVideo: Boolean = false

    interface IEffectAnimationListener {
        /**
         * The callback lets the listener report when the effect video ends or is cancelled; isSend
         * marks whether the gift came from a send.
         */
        fun onEffectAnimationStart(giftInfo: GiftsInfo, isSend: Boolean, callback: IEffectAnimationCallback)

        fun onEffectAnimationCancel(giftInfo: GiftsInfo?)
    }


    fun buildReceivedGiftTrackAnimPlayer(moodId: String, giftTrackView: AnimationGiftTrackView,
                                         showEffectVideo: Boolean,
                                         showTrackWithoutVideoRes: Boolean,
                                         effectAnimationListener: AnimationManager.IEffectAnimationListener?) {
        // reset must come before init so that the previous mood's queue and view binding are
        // cleared first.
        receivedAnimationPlayer.reset()
        receivedAnimationPlayer.init(moodId, giftTrackView, showEffectVideo, showTrackWithoutVideoRes, effectAnimationListener)
        LogUtil.d("AnimationManager", "buildReceivedGiftTrackAnimPlayer-->moodId" + moodId + " \t giftTrackViewHasCode:" + giftTrackView.hashCode())
    }


    /**
     * 绑定待播放的数据
     */
    fun bindPlayData(moodId: String, giftTrackViewHashCode: Int, giftSendList: List<GiftSendEntity>): Boolean {
        // The view is identified by hash code, so bindPlayData should be given the hashCode of the
        // same view passed to buildReceivedGiftTrackAnimPlayer.
        val bindData = receivedAnimationPlayer.bindData(moodId, giftTrackViewHashCode, giftSendList)
        LogUtil.d("AnimationManager", "bindPlayData-->moodId" + moodId + " \t giftTrackViewHasCode:" + giftTrackViewHashCode + " bindData:" + bindData)
        return bindData
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///1. 动画操作
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 播放收到的礼物列表动画
     */
    fun playReceivedGiftTrackAnim() {
        receivedAnimationPlayer.startTrackAnim()
    }

    /**
     * 心情界面发送礼物，将礼物加入到接收列表中
     *
     * @param giftSendEntityList 必须与当前正在播放的心情相同
     * @param giftTrackView      必须是当前正在播放的心情里的礼物动画View
     */
    fun addGiftSendEntity(moodId: String, giftSendEntityList: List<GiftSendEntity>, giftTrackView: AnimationGiftTrackView, showSendEffectVideo: Boolean, effectAnimationListener: IEffectAnimationListener?) {
        // Both the mood and the exact view instance must match; View does not override equals, so
        // this comparison is by identity.
        if (moodId == receivedAnimationPlayer.moodId && giftTrackView == receivedAnimationPlayer.giftTrackView()) {
            // 加入到接收列表中
            receivedAnimationPlayer.addGiftSendInfoList2Top(giftSendEntityList)
            receivedAnimationPlayer.setShowSendEffectVideo(showSendEffectVideo)
        } else {
            // 当前动画控件没有在播放动画，需要播放发送动画
            sendAnimationPlayer?.let {
                // Only a previous send player bound to this same view is reset before it is
                // replaced.
                if (it.giftTrackView() == giftTrackView) {
                    it.reset()
                }
            }
            sendAnimationPlayer = null    // 重置发送动画的对象（在方法操作中，AnimationPlayer表示一个新的动画）
            val animationPlayer = AnimationPlayer()
            // Sends always pass true for showTrackWithoutVideoRes.
            animationPlayer.init(moodId, giftTrackView, showSendEffectVideo, true, effectAnimationListener)
            // Keys the data by this view's hashCode, the same key the player was just given
            // through init.
            animationPlayer.bindData(moodId, giftTrackView.hashCode(), giftSendEntityList)
            animationPlayer.startTrackAnim()
            sendAnimationPlayer = animationPlayer
        }
    }

    /**
     * 取消接收礼物的动画播放
     */
    fun stopReceivedGiftAnim(moodId: String) {
        // Stops only the received player; any running send animation continues.
        receivedAnimationPlayer.stopAnimation()
    }

    fun pause() {
        // Only the received player is paused, although resume restarts both.
        receivedAnimationPlayer.pause()
    }

    fun clearSendAnimation() {
        receivedAnimationPlayer.clearSendAnimation()
        sendAnimationPlayer?.stopAnimation()
    }

    fun resume() {
        receivedAnimationPlayer.startTrackAnim()
        sendAnimationPlayer?.startTrackAnim()
    }

    fun isSameMood(moodId: String, giftTrackViewHashCode: Int): Boolean {
        // An empty moodId never matches, and when the player has no view the comparison uses 0 as
        // its hash.
        return !TextUtils.isEmpty(moodId) && moodId == receivedAnimationPlayer.moodId && giftTrackViewHashCode == (receivedAnimationPlayer.giftTrackView()?.hashCode() ?: 0)
    }


    fun destroy() {
        // Resets both players but keeps them, so the manager can be rebuilt afterwards through
        // buildReceivedGiftTrackAnimPlayer.
        receivedAnimationPlayer.reset()
        sendAnimationPlayer?.reset()
    }

    fun setShowEffectVideo(showEffectVideo: Boolean) {
        this.showEffectVideo = showEffectVideo
        // The received player gets both the receive flag and the send flag, while the send player
        // only takes the send flag.
        receivedAnimationPlayer.setShowEffectVideo(showEffectVideo)
        receivedAnimationPlayer.setShowSendEffectVideo(showEffectVideo)
        sendAnimationPlayer?.setShowSendEffectVideo(showEffectVideo)
    }

    fun getCurrentReceivedGiftInfo(): GiftSendEntity? {
        // The entity comes straight from the received player and may be null.
        return receivedAnimationPlayer.getCurrentSendEntity()
    }

    /**
     * Passed to IEffectAnimationListener.onEffectAnimationStart; the listener calls it back when
     * the effect video finishes or is cancelled.
     */
    interface IEffectAnimationCallback {
        fun onEffectAnimationEnd()

        fun onEffectAnimationCancel()
    }
}
