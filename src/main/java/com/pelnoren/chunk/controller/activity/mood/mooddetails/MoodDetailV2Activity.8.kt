package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.VerticalScrollLayout
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoDetailView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity
import com.pelnoren.party.R

/**
 * 热点视频的详情页面
 */
class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView, MediaPlayListener {

    private var moodDetailV2PresentUserRoot: LinearLayout? = null
    private var moodDetailV2PresentUserAvatar: RecyclerView? = null
    private var moodDetailV2PresentUserFraction: BaseTextView? = null
    private var moodDetailV2VerticalScrollRoot: ConstraintLayout? = null
    private var moodDetailV2VerticalScrollLayout: VerticalScrollLayout? = null
    private var moodDetailV2TopAnima: View? = null
    private var moodDetailV2TopChorusAnima: View? = null
    private var moodDetailV2MoodVideoView: MoodVideoDetailView? = null
    private var moodDetailV2GiftTrackView2: AnimationGiftTrackView? = null
    private var moodDetailV2RootView: ConstraintLayout? = null

    // 是否需要上次播放的位置
    private var seekTo: Int = 0

    private var videoIsShow = false

    private var isFirstSetBarStatus = true

    @InjectLayout(values = [(R.layout.activity_mood_detail_v2)])
    @InjectView(values = [(R.id.moodDetailV2RootView), (R.id.moodDetailV2TopAnima),
        (R.id.moodDetailV2TopChorusAnima), (R.id.moodDetailV2MoodVideoView),
        (R.id.moodDetailV2GiftTrackView2), (R.id.moodDetailV2PresentUserRoot),
        (R.id.moodDetailV2PresentUserAvatar), (R.id.moodDetailV2PresentUserFraction),
        (R.id.moodDetailV2VerticalScrollRoot), (R.id.moodDetailV2VerticalScrollLayout)])

    override fun createPresenter() = MoodDetailV2Presenter()

    override fun createModel() = MoodDetailV2Model()

    /**
     * 显示合唱用户原创头像
     */
    override fun showChorusUserAvatarTop() {

        moodDetailV2TopAnima?.run {
            // Visibility is written only when it changes. INVISIBLE, not GONE, keeps the avatar's
            // space in the layout, and the other three methods follow the same rule.
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 显示合唱用户头像
     */
    override fun showChorusUserAvatarBottom() {

        moodDetailV2TopAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 同时显示原创和合唱用户头像
     */
    override fun showChorusUserAvatarBoth() {
        moodDetailV2TopAnima?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 隐藏用户头像
     */
    override fun hideChorusUserAvatarBoth() {
        moodDetailV2TopAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
        moodDetailV2TopChorusAnima?.run {
            if (visibility != View.INVISIBLE) {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 播放状态回调
     *
     * @param mediaId
     * @param url
     * @param state
     */
    override fun onPlayStateChange(mediaId: String?, url: String?, state: Int, mediaOwner: Int, vararg param: Any?) {
        // Player callbacks can arrive off the UI thread, so every view update below is posted with
        // runOnUiThread. Events for any other media, judged by isCurrentVideo, are ignored.
        moodDetailV2MoodVideoView?.run {

            if (isCurrentVideo(mediaId, url, mediaOwner)) {

                when (state) {

                    1 -> runOnUiThread { onStartPreparing() }

                    2 -> {

                        // The prepared event is used only if it carries at least three values:
                        // duration, stream width and stream height. With fewer, nothing happens,
                        // and the player stays muted and the presenter is not told playback began.
                        if (param.size >= 3) {

                            // A null value in any of the three slots becomes 0.
                            val time = param[0] as Int? ?: 0
                            val streamWidth = param[1] as Int? ?: 0
                            val streamHeight = param[2] as Int? ?: 0
                            runOnUiThread {
                                onPrepared(time, streamWidth, streamHeight)
                                // Sound is switched on only once the current video is prepared.
                                MediaPlayerManager.ins().setMute(false)
                                mPresenter?.onVideoIsPlaying()
                            }
                        }

                    }
                    3 -> runOnUiThread { onBuffer() }

                    4 -> runOnUiThread {

                        onPlay()

                        // A saved resume position is applied on the first play event and then
                        // cleared to 0, so later play events, such as resuming after a pause, do
                        // not seek again.
                        if (seekTo > 0) {
                            setDetailSkipPrelude(seekTo)
                            seekTo = 0
                        }
                    }
                    5 -> runOnUiThread { onPause() }
                    6 -> runOnUiThread { onStop() }
                    7 -> runOnUiThread {

                        // The completion flag is true only when exactly one Boolean parameter is
                        // passed and it is true. Any other parameter shape counts as false.
                        setPlayComplete(param.size == 1 && param[0] is Boolean && param[0] as Boolean)
                        // Once a video ends, the gift track for the current feed gets another
                        // chance to replay its animation.
                        mPresenter.baseMoodInfo?.run {
                            // 礼物打赏尝试重新播放动画
                            MoodGiftAnimationController.get().replayTrackAnimation(feedId, moodDetailV2GiftTrackView2)
                        }

                    }
                    -1 -> runOnUiThread { onError() }
                    else -> {
                        runOnUiThread { onIdle() }
                    }

                }
            }
        }

    }

    /**
     * 播放器进度回调
     *
     * @param mediaId
     * @param url
     * @param duration
     * @param currentTime
     * @param cacheTime
     */
    override fun onProgressChange(mediaId: String?, url: String?, mediaOwner: Int, duration: Int, currentTime: Int, cacheTime: Int) {
        moodDetailV2MoodVideoView?.run {

            if (isCurrentVideo(mediaId, url, mediaOwner)) {
                runOnUiThread {

                    setDurationTime(duration)

                    onUpdateProgress(currentTime)
                    // The presenter gets every tick's duration and position, not only the first.
                    mPresenter.obtainMediaDuration(duration, currentTime)
                    // isFirstSetBarStatus starts true and is never set back, so the video state is
                    // shown once, on the first progress tick for this video.
                    if (isFirstSetBarStatus) {
                        isFirstSetBarStatus = false
                        videoIsShow = true
                        showVideoState()
                    }
                }
            }
        }

    }

    /**
     * 播放器进度结果回调
     *
     * @param mediaId
     * @param url
     * @param seekResult
     */
    override fun onSeekResult(mediaId: String?, url: String?, mediaOwner: Int, seekResult: Boolean) {
        moodDetailV2MoodVideoView?.run {

            if (isCurrentVideo(mediaId, url, mediaOwner)) {

                // 暂不处理seekResult为false时（ispreparing状态）的情况。
                runOnUiThread {
                    onSeekComplete(seekResult)

                    // 拖动后重新开始更新声浪
                    mPresenter.resetStateAvatarDynamicEffect()
                }

            }
        }

    }

    /**
     * 收藏成功回调
     */
    override fun moodCollectSuccess() {
        // Collect state 1 means collected, and 0 means not collected, as in
        // moodCollectCancelSuccess.
        moodDetailV2MoodVideoView?.setCollectState(1)
        ToastUtils.showText(R.string.user_works_collection_success)
    }

    /**
     * 取消收藏回调
     */
    override fun moodCollectCancelSuccess() {
        moodDetailV2MoodVideoView?.setCollectState(0)
        ToastUtils.showText(R.string.user_works_collection_unfavorite_success)
    }


    override fun moodCollectFiled(errno: Int, errMsg: String?) {
        // A message from the server is shown when present. Otherwise a generic failure text is
        // shown.
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg)
        } else {
            ToastUtils.showText(R.string.user_works_collection_filed)
        }

    }


    override fun moodCollectCancelFiled(errno: Int, errMsg: String?) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg)
        } else {
            ToastUtils.showText(R.string.user_works_collection_unfavorite_filed)
        }

    }


    /**
     * 控制前排打赏用户信息显示
     *
     * @param users
     */
    override fun showPresentUserInfo(users: List<MoodContributionUserEntity>?, giftPrice: Long, showIcon: Boolean) {

        moodDetailV2PresentUserRoot?.run {
            visibility = View.VISIBLE
        }

        moodDetailV2PresentUserAvatar?.apply {

            visibility = View.VISIBLE
            // Old child views are removed before the layout manager and adapter are set again.
            // This lets the grid be rebuilt on every call.
            removeAllViews()
            // The grid shows five avatars per row.
            layoutManager = GridLayoutManager(this@MoodDetailV2Activity, 5)
            mMoodDetailsPresentUserAvatarAdapter.data = users
            setPresentUserNumState(showIcon)
            if (showIcon) {
                // The gift total is shown only when showIcon is true. Otherwise the text is
                // blanked, so an old value cannot remain.
                moodDetailV2PresentUserFraction?.text = NumberUtil.formatNumber(this@MoodDetailV2Activity, giftPrice)
            } else {
                moodDetailV2PresentUserFraction?.text = ""
            }
            // The adapter is set after its data is replaced, so the list is bound with the new
            // users.
            adapter = mMoodDetailsPresentUserAvatarAdapter
        }
    }


    /**
     * 显示新歌榜榜单
     */
    override fun showMoodRankInfo(newRank: List<MoodRankEntity>?) {

        // An empty or null list hides the rank row and drops its click listener, so a hidden row
        // cannot react to taps.
        if (CollectionUtils.isEmpty(newRank)) {
            moodDetailV2VerticalScrollRoot?.run {
                visibility = View.GONE
                setOnClickListener(null)
            }
        } else {
            moodDetailV2VerticalScrollRoot?.run {
                visibility = View.VISIBLE
                setOnClickListener(mOnBaseClickListener)
                // The visible row gets a 10dp rounded outline.
                ViewHelper.setViewOutline(this, DipPxConversion.dip2px(10F), 0)
            }

            // newRank is not empty here, because of the check above.
            mMoodRankScrollAdapter.setList(newRank!!)
            moodDetailV2VerticalScrollLayout?.setAdapter(mMoodRankScrollAdapter)
        }

    }

    /**
     * 处理礼物播放
     *
     * @param moodId          心情id
     * @param needVideoGift   是否需要播放视频礼物
     */
    override fun onGiftAnimation(moodId: String, needVideoGift: Boolean) {

        //初始化礼物动画
        moodDetailV2GiftTrackView2?.run {
            // The gift animation starts only while the track view exists.
            MoodGiftAnimationController.get().showMoodGift(this@MoodDetailV2Activity, moodId, 100, true, this, needVideoGift, mEffectAnimationListener)
        }

    }

    override fun onGiftAnimationCurrentClose(needVideoGift: Boolean) {

        // The flag is stored before cancelling, so the controller already knows whether video
        // gifts are wanted when the cancel callback runs.
        MoodGiftAnimationController.get().isShowEffectVideo = needVideoGift

        // The callback saved in onComplete is told about the cancel, then the open dialog is
        // closed.
        mCallback?.onEffectAnimationCancel()
        mMoodVideoGiftAnimateDialog?.dismiss()

    }

    /**
     * 展示视频动画
     *
     * @param mode
     * @param url
     */
    override fun onShowGiftAnimation(url: String, mode: Int) {

        // Any gift video dialog still open is dismissed first, so only one is on screen at a time.
        mMoodVideoGiftAnimateDialog?.run {
            dismiss()
        }

        moodDetailV2RootView?.run {
            // The dialog is created only while the root view exists. Without it the old dialog is
            // still dismissed, but no new one is shown.
            mMoodVideoGiftAnimateDialog = MoodVideoGiftAnimateDialog.makeByDetail(this, url, mode, DipPxConversion.dip2px(59F), mAnimateDialogListener)
            mMoodVideoGiftAnimateDialog!!.show()
        }
    }

    private var mMoodVideoGiftAnimateDialog: MoodVideoGiftAnimateDialog? = null

    private var mCallback: AnimationManager.IEffectAnimationCallback? = null


    /**
     * 礼物动画消失相关回调
     */
    private val mAnimateDialogListener = object : SimpleOnVideoGiftListener() {

        override fun onClose(view: View?) {

        }

        override fun onComplete(callback: AnimationManager.IEffectAnimationCallback?) {

            // The callback is kept so that onGiftAnimationCurrentClose can cancel the effect
            // later.
            mCallback = callback

            callback?.onEffectAnimationEnd()
        }

        override fun onDialogDimiss() {

            // When the dialog goes away, the video-effect flag is cleared and the gift track looks
            // for the next animation to play.
            MoodGiftAnimationController.get().run {
                // 视频播放完毕
                isShowEffectVideo = false
                // 礼物轨道结束清楚动画重新寻找可以播放的动画
                goonEffectAnimation(moodDetailV2GiftTrackView2)
            }
        }

    }

    private val mEffectAnimationListener = object : AnimationManager.IEffectAnimationListener {

        override fun onAnimationStart() {
            mPresenter?.onGiftAnimationStart()
        }

        override fun onAnimationEnd() {
            mPresenter?.onGiftAnimationEnd()
        }

        override fun onBusy() {

        }
    }
}
