/*
 * Plays a queue of gift-send entries one at a time on a weakly held AnimationGiftTrackView, and
 * hands gifts that have effects to an external effect listener. startTrackAnim polls the queue,
 * binds the entry's first gift to the view and starts its entry animation. The view's callbacks
 * either move on by calling startTrackAnim again or call startEffectAnimation, whose listener
 * reports back through the lazy callback, which then replays the effect or moves on. The queue,
 * current entry and gift, the TRACK_PLAYING bit, isPause and animationIsCancel are shared by all
 * these paths. init must come before bindData, because bindData only fills the queue when the mood
 * id and the held view's hash code match.
 */
package com.pelnoren.chunk.controller.activity.mood.animation

import android.view.View
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.MoodUtils
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager.IEffectAnimationCallback
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager.IEffectAnimationListener
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.mood.gift.GiftsInfo
import java.io.File
import java.lang.ref.WeakReference
import java.util.LinkedList

class AnimationPlayer(){
    /**
     * 当前活动id
     */
    var moodId = ""
    /**
     * 送礼列表
     */
    private val queue: LinkedList<GiftSendEntity> = LinkedList()
    /**
     * Bit set read and written only through hasFlag, addFlag and removeFlag; the only bit used is
     * TRACK_PLAYING, set when the view's entry animation starts and cleared when it ends or is
     * cancelled.
     */
    private var mFlags = 0

    /**
     * Entry last polled by startTrackAnim; it becomes null once the queue is empty, or after
     * clearSendAnimation or stopAnimation.
     */
    @JvmField
    var currentSendEntity: GiftSendEntity? = null

    /**
     * Governs effects for entries whose isSend is true; showEffectVideo governs the
     * onAnimationEffect and onAnimationEnd checks for the other entries.
     */
    @JvmField
    var showSendEffectVideo = true

    /**
     * When true, isShowTrackAnim returns true for every gift.
     */
    private var showTrackWithoutVideoRes = true

    /**
     * While true, startTrackAnim only logs and returns. cancelAnim sets it, and init,
     * stopAnimation, reset and addGiftSendInfoList2Top clear it again.
     */
    private var animationIsCancel = false


    /**
     * When the referenced view is gone, startTrackAnim logs and stops the chain.
     */
    @JvmField
    var trackViewWeak: WeakReference<AnimationGiftTrackView>? = null

    private var showEffectVideo = false

    /**
     * Gift bound to the view; its count against num decides whether the effect callback replays
     * the effect.
     */
    var currentGifInfo: GiftsInfo? = null

    /**
     * Set by pause and cleared at the start of startTrackAnim; while set, no effect starts and the
     * track's onAnimationEnd does not move to the next entry.
     */
    @JvmField
    var isPause = false

    @JvmField
    var mEffectAnimationListener: IEffectAnimationListener? = null

    /**
     * One instance is created lazily and passed to every startEffectAnimation call.
     */
    private val mEffectAnimationCallback: IEffectAnimationCallback by lazy {
        object: IEffectAnimationCallback {
            /**
             * Replays the effect until count reaches num. Example with num 3: the first play makes
             * count 1, and since 1 < 3 it plays again (count 2, then 3); at count 3 >= 3 it calls
             * startTrackAnim for the next entry. A replay also needs a listener and no pause;
             * otherwise it moves on.
             */
            override fun onEffectAnimationEnd() {  //所有动画播放结束 需要轨道view置为空
                trackViewWeak?.get()?.clearAnim()
                val tempCurrentGifInfo = currentGifInfo
                val sendEntity = currentSendEntity
                if (tempCurrentGifInfo != null){
                    LogUtil.d("AnimationPlayer", "tempCurrentGifInfo.count :${tempCurrentGifInfo.count} \t tempCurrentGifInfo.num:${tempCurrentGifInfo.num}")
                }
                val effectAnimationListener = mEffectAnimationListener
                if (tempCurrentGifInfo == null || tempCurrentGifInfo.count >= tempCurrentGifInfo.num){
                    startTrackAnim()
                }else if (((sendEntity != null) && sendEntity.isSend && showSendEffectVideo || showEffectVideo) && effectAnimationListener != null && !isPause){
                    startEffectAnimation(tempCurrentGifInfo, currentSendEntity?.isSend?:false, effectAnimationListener)
                }else{
                    startTrackAnim()
                }
            }

            /**
             * Restarts the queue only when the TRACK_PLAYING bit is clear; while a track animation
             * is running, nothing is started here.
             */
            override fun onEffectAnimationCancel() {   //当有取消标识时 正在播放的轨道动画会受到影响 需要处理
                val hasFlag = hasFlag(TRACK_PLAYING)
                LogUtil.d("AnimationPlayer", "onEffectAnimationCancel-->hasFlag(TRACK_PLAYING):$hasFlag ")
                if (!hasFlag) {
                    startTrackAnim()
                }
            }
        }
    }

    /**
     * True only when every bit of flag is set in mFlags.
     */
    private fun hasFlag(flag : Int): Boolean {
        return mFlags and flag == flag
    }

    private fun addFlag(flag : Int) {
        mFlags = mFlags or flag
    }

    private fun removeFlag(flag : Int) {
        mFlags = mFlags and flag.inv()
    }

    /**
     * Clears the animation on any previously held view before swapping references, and resets
     * animationIsCancel so startTrackAnim can run. The queue and isPause are left untouched.
     */
    fun init(moodId: String,
             trackView: AnimationGiftTrackView,
             showEffectVideo: Boolean,
             showTrackWithoutVideoRes: Boolean,
             effectAnimationListener: IEffectAnimationListener?) {
        LogUtil.d("AnimationManager", "player init-->moodId" + moodId + " \t giftTrackViewHasCode:" + trackView.hashCode())
        trackViewWeak?.get()?.clearAnim()
        trackViewWeak = null
        animationIsCancel = false
        this.moodId = moodId
        trackViewWeak = WeakReference(trackView)
        this.showEffectVideo = showEffectVideo
        this.showTrackWithoutVideoRes = showTrackWithoutVideoRes
        mEffectAnimationListener = effectAnimationListener
    }

    /**
     * Replaces the whole queue only when both the mood id and the hash code of the currently held
     * view match; it returns false and keeps the queue otherwise. It does not start playback.
     */
    fun bindData(moodId: String,
                 giftTrackViewHashCode: Int,
                 giftSendList: List<GiftSendEntity>): Boolean{
        if (this.moodId == moodId && giftTrackViewHashCode == trackViewWeak?.get().hashCode()){
            queue.clear()
            queue.addAll(giftSendList)
            return true
        }
        return false
    }


    /**
     * Entries that are skipped call this method again directly, so each consecutive skipped entry
     * adds one nested call.
     */
    fun startTrackAnim() {
        isPause = false
        val trackView = trackViewWeak?.get()
        if (trackView != null && !animationIsCancel) {  //cancel的时候都不会再播了
            LogUtil.d("AnimationManager", "startTrackAnim-->moodId" + moodId + " \t giftTrackViewHasCode:" + trackView.hashCode())
            LogUtil.d("AnimationPlayer", "startTrackAnim queue.size:" + queue.size + " ")
            // poll returns null on an empty queue, which leads to the branch that hides the view.
            currentSendEntity = queue.poll()
            val sendEntity = currentSendEntity
            if (sendEntity != null) {
                val giftList = sendEntity.giftList
                if (!CollectionUtils.isEmpty(giftList)) {
                    val userEntity = sendEntity.userEntity
                    val giftsInfo = giftList[0]
                    // An entry whose first gift is null is taken off the queue and the next one
                    // starts.
                    giftsInfo ?:return startTrackAnim()
                    // Worked out once per entry; gifts without an effect count as having their
                    // resources.
                    val hasResult = if (giftsInfo.isEffect) {
                        checkResources(giftsInfo)
                    } else {
                        true
                    }
                    // When this is false, the entry is dropped and the next one is polled at once.
                    if (isShowTrackAnim(giftsInfo, sendEntity.isSend)) {
                        currentGifInfo = giftsInfo
                        val portrait = userEntity.portrait
                        val nickname = userEntity.nickname
                        val giftImg = giftsInfo.icon
                        trackView.bindData(portrait, nickname, giftImg, giftsInfo.num, giftsInfo.isEffect, null)
                        // The entry animation starts only when the view's tag equals moodId;
                        // otherwise nothing continues the chain until startTrackAnim is called
                        // again.
                        if (trackView.tag == this.moodId && !animationIsCancel) {
                            trackView.startIntoAnim(object : AnimationGiftTrackView.IExteriorAnimatorListener {
                                override fun onAnimationStart() {
                                    addFlag(TRACK_PLAYING)
                                }

                                // Starts the effect partway through the entry animation, when the
                                // gift has an effect, its file exists, a listener is set, playback
                                // is not paused and the flag that applies to the entry's isSend
                                // value is on.
                                override fun onAnimationEffect() {
                                    LogUtil.d("AnimationPlayer", "trackView --onAnimationStart ->moodId:" + moodId + "\t trackView:" + trackView.hashCode() + "sendEntity.isSend:" + sendEntity.isSend
                                            + "  showEffectVideo:" + (if (sendEntity.isSend) showSendEffectVideo else showEffectVideo))
                                    val effectAnimationListener = mEffectAnimationListener
                                    if (giftsInfo.isEffect && hasResult && effectAnimationListener != null && !isPause && ((sendEntity.isSend && showSendEffectVideo) || (!sendEntity.isSend && showEffectVideo))) { //先放礼物特效
                                        startEffectAnimation(giftsInfo, sendEntity.isSend, effectAnimationListener)
                                    }
                                }

                                // Cancellation is sent on to onAnimationEnd, so both paths share
                                // the same logic for moving to the next entry.
                                override fun onAnimationCancel() {
                                    removeFlag(TRACK_PLAYING)
                                    LogUtil.d("AnimationPlayer", "trackView --onAnimationCancel ->moodId:$moodId")
                                    onAnimationEnd()
                                }

                                override fun onAnimationEnd() {
                                    LogUtil.d("AnimationPlayer", "trackView --onAnimationEnd ->moodId:" + moodId + "\t isPause: " + isPause + "\t giftsInfo.isEffect: " + giftsInfo.isEffect
                                            + "\t sendEntity.isSend:" + sendEntity.isSend + "\t showSendEffectVideo:" + showSendEffectVideo + "\t showEffectVideo:" + showEffectVideo + "\t hasResult:" + hasResult)
                                    // Moves straight to the next entry only when no effect applied
                                    // to this gift; when an effect did apply, the effect callback
                                    // drives the next step instead.
                                    if (!isPause && (!giftsInfo.isEffect
                                                    || (sendEntity.isSend && !showSendEffectVideo)
                                                    || (!sendEntity.isSend && !showEffectVideo)
                                                    || !hasResult)) { //不需要放特效 所以可以直接走最后播动画步骤
                                        LogUtil.d("AnimationPlayer", "trackView --onAnimationEnd -end startPlay >moodId:$moodId")
                                        startTrackAnim()
                                    }
                                    removeFlag(TRACK_PLAYING)
                                }
                            })
                        }
                    } else { //若不需要播放送礼动画 则将该人的消息立即播送
                        LogUtil.d("AnimationPlayer", "continue --> hasResult:" + hasResult + " sendEntity.isSend:" + sendEntity.isSend + " showTrackWithoutVideoRes:" + showTrackWithoutVideoRes)
                        startTrackAnim()
                    }
                } else {
                    // An entry with an empty gift list is skipped and the next one is polled.
                    currentGifInfo = null
                    startTrackAnim()
                }
            } else {
                LogUtil.d("AnimationPlayer", "trackView --queue is null ->moodId:$moodId")
                // Queue exhausted: the view is hidden and the gift cleared; currentSendEntity is
                // already null from the poll.
                trackView.visibility = View.GONE
                currentGifInfo = null
            }
        } else {
            LogUtil.d("AnimationPlayer", "trackView is null:" + (trackView == null) + " animationIsCancel:" + animationIsCancel)
        }
    }

    /**
     * 是否需要显示轨道动画 还是显示送礼信息
     */
    private fun isShowTrackAnim(giftInfo: GiftsInfo, isSend: Boolean): Boolean {
        //礼物没有特效 或者是自己送的礼物或者是配置了不显示视频动画 或者是虽然配送特效但资源都未下载 但岗位显示只有特效显示 这里都显示送礼轨道 即任何条件都可以显示
        return !(giftInfo.isEffect && !isSend && showEffectVideo) || showTrackWithoutVideoRes || checkResources(giftInfo)
    }


    /**
     * isPause stays set until the next startTrackAnim call.
     */
    fun pause() {
        isPause = true
        trackViewWeak?.get()?.clearAnim()
    }


    /**
     * 清除自己送的礼物动画
     */
    fun clearSendAnimation() {
        LogUtil.d("AnimationPlayer", "clearSendAnimation----")
        // Acts only when the current entry is the user's own; the queue is left as it is.
        if (currentSendEntity != null && currentSendEntity!!.isSend) {
            currentSendEntity = null
            currentGifInfo = null
            LogUtil.d("AnimationPlayer", "clearSendAnimation---- success")
        }
    }

    /**
     * 停止动画
     */
    fun stopAnimation() {
        // cancelAnim sets animationIsCancel while the view is cleared; it is reset at the end, so
        // a later startTrackAnim can poll again.
        cancelAnim()
        currentSendEntity = null
        currentGifInfo = null
        queue.clear()
        animationIsCancel = false
        LogUtil.d("AnimationPlayer", "stopAnimation----")
    }


    fun giftTrackView(): AnimationGiftTrackView? = trackViewWeak?.get()



    /**
     * 添加自己的送礼信息集合插到队列的最前
     */
    fun addGiftSendInfoList2Top(giftSendEntityList: List<GiftSendEntity>) {
        // Does nothing when the view is gone. Walking the list backwards with addFirst keeps its
        // order at the head: with list [A, B] and queue [C], it adds B and then A, giving [A, B,
        // C]. animationIsCancel stays true while the view is cleared, the listener is told to
        // cancel the current gift's effect, and then playback restarts from the new head.
        val trackView = trackViewWeak?.get()
        if (trackView != null) {
            animationIsCancel = true
            trackView.clearAnim()
            if (!CollectionUtils.isEmpty(giftSendEntityList)) {
                for (i in giftSendEntityList.indices.reversed()) {
                    queue.addFirst(giftSendEntityList[i])
                }
            }
            if (mEffectAnimationListener != null) {
                mEffectAnimationListener!!.onEffectAnimationCancel(currentGifInfo)
            }
            animationIsCancel = false
            startTrackAnim()
        }
    }


    fun setShowEffectVideo(showEffectVideo: Boolean) {
        this.showEffectVideo = showEffectVideo
        LogUtil.d("AnimationPlayer", "setShowEffectVideo showEffectVideo:$showEffectVideo")
    }

    fun setShowSendEffectVideo(showEffectVideo: Boolean) {
        showSendEffectVideo = showEffectVideo
    }


    fun getCurrentSendEntity(): GiftSendEntity? = currentSendEntity


    /**
     * Drops the view and the listener, so startTrackAnim returns without playing until init runs
     * again. currentSendEntity, isPause and showSendEffectVideo keep their values.
     */
    fun reset() {
        LogUtil.d("AnimationPlayer", "reset --------->moodId:" + moodId + " \t trackViewWeak：" + trackViewWeak?.get().hashCode())
        cancelAnim()
        moodId = ""
        queue.clear()
        currentGifInfo = null
        animationIsCancel = false
        showEffectVideo = false
        trackViewWeak?.clear()
        trackViewWeak = null
        mEffectAnimationListener = null
    }

    /**
     * Leaves animationIsCancel set; each caller decides when to clear it.
     */
    private fun cancelAnim() {
        LogUtil.d("AnimationPlayer", "cancelAnim --------->moodId:" + moodId + " \t trackViewWeak：" + trackViewWeak?.get().hashCode())
        animationIsCancel = true
        trackViewWeak?.get()?.clearAnim()
    }


    /**
     * 播放礼物特效
     */
    fun startEffectAnimation(giftsInfo: GiftsInfo, isSendGift: Boolean, effectAnimationListener: IEffectAnimationListener) {
        //播放礼物特效
        giftsInfo.count = giftsInfo.count + 1
        // count goes up before the listener is notified, so it counts plays started;
        // onEffectAnimationEnd compares it with num.
        effectAnimationListener.onEffectAnimationStart(giftsInfo, isSendGift, mEffectAnimationCallback)
    }



    /**
     * 检查特效资源是否存在
     */
    private fun checkResources(giftInfo: GiftsInfo): Boolean {
        // Resources count as present only when the local file derived from the effect URL exists;
        // isShowTrackAnim runs this check again.
        val effectUrl = giftInfo.effectUrl
        val effectPath = MoodUtils.getMoodGiftEffectFilePathByUrl(effectUrl)
        return File(effectPath).exists()
    }

    companion object{
        /**
         * 当前轨道view在播动画
         */
        const val TRACK_PLAYING = 0x0002

    }
}
