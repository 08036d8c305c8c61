/*
 * Keeps one shared controller for mood gift track animations. Received gifts are fetched and
 * processed by MoodGiftSendDataManager, then bound to AnimationManager and played. Sent gifts go
 * straight to AnimationManager. Pause, resume, stop and replay only act when AnimationManager
 * confirms the given mood id and track view hash are the ones it is playing. Pages must call
 * playPageCreate and playPageDestroy in pairs. When the count falls to zero or below, both
 * managers are torn down and the singleton is cleared, so the next get() builds a fresh controller
 * with empty state.
 */
package com.pelnoren.chunk.controller.activity.mood.animation

import android.content.Context
import com.pelnoren.chunk.app.utils.DownloadVideoGiftUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.mood.gift.MoodGiftData

open class MoodGiftAnimationController private constructor() {

    companion object {
        /**
         * The getter creates the instance on first read, so the !! in get() does not fail. After
         * destroy() sets it to null, the next read builds a new controller.
         */
        private var ins: MoodGiftAnimationController? = null
            get() {
                if (field == null) {
                    field = MoodGiftAnimationController()
                }
                return field
            }

        /**
         * Caps how many single-gift entries the detail ordering in MoodGiftSendDataManager
         * produces in total, and how many units of one effect gift it expands.
         */
        const val trackAnimMaxCount: Long = 2000

        @JvmStatic
        @Synchronized
        fun get(): MoodGiftAnimationController {
            return ins!!
        }
    }

    /**
     * Counts pages that have called playPageCreate without a matching playPageDestroy; it is
     * changed only inside the synchronized methods.
     */
    private var playPageCount: Int = 0
    private val animationManager: AnimationManager = AnimationManager()
    private val giftDataManager: MoodGiftSendDataManager = MoodGiftSendDataManager()

    /**
     * 接收礼物，在心情详情和心情列表
     */
    fun showMoodGift(context: Context, moodId: String, count: Int, isFromMoodDetail: Boolean, giftTrackView: AnimationGiftTrackView, showEffectVideo: Boolean, effectAnimationListener: AnimationManager.IEffectAnimationListener?) {
        // The player is built before the request starts, so the success callback has something to
        // bind into. The track view's hashCode is the key that travels through the data manager
        // and back into bindPlayData.
        animationManager.buildReceivedGiftTrackAnimPlayer(moodId, giftTrackView, showEffectVideo, !isFromMoodDetail, effectAnimationListener) //构建礼物轨道播放器，

        giftDataManager.requestMoodGiftSendInfo(context, moodId, count, isFromMoodDetail, giftTrackView.hashCode(), object : MoodGiftData.IGiftSendCallback {
            override fun onGiftSendSuccess(moodId: String, isFromDetail: Boolean, giftTrackViewHashCode: Int, sendList: List<GiftSendEntity>) {
                // Playback starts only when bindPlayData accepts the list for this mood and track
                // hash, so results for a view that is no longer current are not played.
                if (animationManager.bindPlayData(moodId, giftTrackViewHashCode, sendList)) {
                    animationManager.playReceivedGiftTrackAnim()
                }
            }

            // A failed request is only logged, and no animation is started.
            override fun onGiftSendFailed(moodId: String, isFromDetail: Boolean, errno: Int, errMsg: String?) {
                LogUtil.d("MoodGiftAnimationController", "request mood gift send data failed moodId:$moodId\t errno:$errno\t errMsg:$errMsg")
            }

        })

    }

    /**
     * 赠送礼物
     */
    fun playSendGiftAnim(moodId: String, giftTrackView: AnimationGiftTrackView, giftSendEntityList: MutableList<GiftSendEntity>, showEffectVideo: Boolean, effectAnimationListener: AnimationManager.IEffectAnimationListener?) {
        animationManager.addGiftSendEntity(moodId, giftSendEntityList, giftTrackView, showEffectVideo, effectAnimationListener)
    }

    fun replayTrackAnimation(moodId: String, giftTrackView: AnimationGiftTrackView?) {
        // A null track view is passed as hash 0 here and to bindPlayData below.
        val sameMood = animationManager.isSameMood(moodId, if (giftTrackView != null) giftTrackView!!.hashCode() else 0)
        LogUtil.d("MoodGiftAnimationController", "replayTrackAnimation-->sameMood:$sameMood \t moodId:$moodId")
        if (sameMood) {
            // The current animation is stopped before rebinding, so the replay starts from the
            // head of the cached processed list. No new request is made; if nothing is cached for
            // this mood, only the stop takes effect.
            animationManager.stopReceivedGiftAnim(moodId)
            val sendList = giftDataManager.getGiftSendEntityListByMoodId(moodId)
            if (sendList != null && animationManager.bindPlayData(moodId, if (giftTrackView != null) giftTrackView!!.hashCode() else 0, sendList)) {
                animationManager.playReceivedGiftTrackAnim()
            }
        }
    }

    // 礼物动画的控制
    fun pauseAnimation(moodId: String, trackViewHasCode: Int) {
        if (animationManager.isSameMood(moodId, trackViewHasCode)) {
            animationManager.pause()
        }
    }

    fun clearSendAnimation() {
        animationManager.clearSendAnimation()
    }

    fun resumeAnimation(moodId: String, trackViewHasCode: Int) {
        if (animationManager.isSameMood(moodId, trackViewHasCode)) {
            animationManager.resume()
        }
    }

    fun setShowEffectVideo(showEffectVideo: Boolean) {
        animationManager.setShowEffectVideo(showEffectVideo)
    }

    fun stopAnimation(moodId: String, trackViewHasCode: Int) {
        LogUtil.d("MoodGiftAnimationController", "stopAnimation--->moodId:$moodId \t trackViewHasCode：$trackViewHasCode")
        if (animationManager.isSameMood(moodId, trackViewHasCode)) {
            animationManager.stopReceivedGiftAnim(moodId)
        }
        // Pending effect video downloads are removed even when the mood or track did not match.
        DownloadVideoGiftUtils.removeDownloadingTask()
    }

    fun getCurrentGiftInfo(): GiftSendEntity? {
        return animationManager.getCurrentReceivedGiftInfo()
    }

    @Synchronized
    fun playPageCreate() {
        playPageCount++
        LogUtil.d("MoodGiftAnimationController", "playPageCreate:$playPageCount")
    }

    @Synchronized
    fun playPageDestroy() {
        playPageCount--
        LogUtil.d("MoodGiftAnimationController", "playPageDestroy:$playPageCount")
        // Using <= instead of == means that when destroy calls outnumber create calls, the count
        // going negative still triggers teardown.
        if (playPageCount <= 0) {
            destroy()
        }
    }

    @Synchronized
    private fun destroy() {
        animationManager.destroy()
        giftDataManager.reset()
        // Only the shared reference is dropped. Callers still holding this object keep using the
        // torn-down managers, while get() hands out a new controller.
        ins = null
        LogUtil.d("MoodGiftAnimationController", "destroy:$playPageCount")
    }
}
