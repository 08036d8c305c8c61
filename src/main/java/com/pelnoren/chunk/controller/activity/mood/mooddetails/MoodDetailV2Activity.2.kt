package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.graphics.Typeface
import android.view.Surface
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.sysbar.ScreenUtils
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView
import com.pelnoren.chunk.app.widget.recycler.WrapContentLinearLayoutManager
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationManager
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.room.StreamConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.adapter.mood.MoodDetailsPresentUserAvatarAdapter
import com.pelnoren.chunk.controller.adapter.mood.comment.MoodCommentV2Adapter
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankScrollAdapter
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.media.v55.PlayConfig
import com.pelnoren.chunk.model.mood.gift.GiftsInfo
import com.pelnoren.party.R

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView, MediaPlayListener {
    private val tag = "MoodDetailV2Activity"

    private var isFirstSetBarStatus = true

    private val mPermissionNoticeUtils: PermissionNoticeUtils

    // Forwards permission results to whoever listens on mPermissionNoticeUtils
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result)
    }
    /**
     * This hash is passed as the owner on play, resume, pause and surface destroy, so the shared
     * player can tell this activity's playback apart. It is lazy, so the same value is used every
     * time.
     */
    val activityHashCode by lazy { this.hashCode() }
    private var isResumed = false
    private var isManualPause = false
    private var isInRoom = false
    private var status = 0
    private var isActivityMuted = false
    private var seekTo = 0

    private val moodVideoViewToastCallback: MoodVideoView.IMoodVideoViewToastCallback = object : MoodVideoView.IMoodVideoViewToastCallback {
        override fun isToastAvailable(): Boolean {
            // Video toasts are suppressed whenever the activity is not in the foreground.
            return isResumed
        }
    }

    private val videoViewDoubleClickCallback: MoodVideoView.IMoodVideoViewDoubleClickCallback = object : MoodVideoView.IMoodVideoViewDoubleClickCallback {
        override fun onMoodVideoDoubleClick(view: View?) {
            if (!this@MoodDetailV2Activity.isFinishing) {
                mPresenter.getBaseMoodInfo()?.let {
                    // A double click on a mood that is already liked only replays the like-success
                    // UI, using the current count, and sends no second like request.
                    if (it.isLike) {
                        moodLikeSuccess(it.feedId, it.likeCount)
                    } else {
                        mPresenter.onLikeMoodClick()
                    }
                }
            }
        }

        // isManualPause is recorded before the push check, so it updates even when playback is
        // refused.
        override fun onMoodVideoStartClick(view: View?, hashcode: Int, isPause: Boolean, moodID: String?, url: String?): Boolean {
            isManualPause = isPause
            val isPush = StreamConfig.StreamMode.isPushMode(status)
            if (isPush) {
                DialogHint.make(DialogConfig.Type.UnCancelable, 1, this@MoodDetailV2Activity, R.string.mood_detail_video_not_workable_in_recording, R.string.mood_plaza_more_option_delete_positive, null).show()
            } else {
                if (isInRoom) {
                    val manager = RoomManager.currentNullableInstance()
                    // Room audio is muted at most once per activity instance, and isActivityMuted
                    // guards against calling setPlayMuteIntercept again on later start clicks.
                    // With no current RoomManager nothing is muted and the flag stays false.
                    if (null != manager && !isActivityMuted) {
                        isActivityMuted = true
                        manager.setPlayMuteIntercept()
                    }
                }
            }
            // Returning false tells the video view not to start playback while the room is pushing
            // a stream. The dialog above is the only feedback the user gets in that case.
            return !isPush
        }
    }

    private val actionCallback: MoodVideoView.MoodVideoActionCallback = object : MoodVideoView.MoodVideoActionCallback {
        override fun onSurfaceAvailable(surface: Surface?, moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onSurfaceAvailable   surface可用")
            MediaPlayerManager.ins().setSurface(surface, url, moodVideoViewId)
        }

        override fun onSurfaceDestroy(moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onSurfaceDestroy   surface销毁")
            MediaPlayerManager.ins().surfaceDestroyV2(moodVideoViewId, url, activityHashCode)
        }

        override fun onSeekProgress(moodVideoViewId: String?, url: String?, seekTo: Int) {
            LogUtil.d(tag, "onSeekProgress   拖动进度 保持播放状态 $seekTo")
            MediaPlayerManager.ins().seekPlayback(url, moodVideoViewId, seekTo)
        }

        override fun onVideoCompletion(moodVideoViewId: String?, url: String?, mediaOwner: Int, isLoop: Boolean) {
        }

        override fun onPlayClick(surface: Surface?, moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onPlayClick   点击播放 ")
            // Play clicks are ignored while the activity is not resumed, so nothing starts playing
            // behind another screen.
            if (isResumed) {
                MediaPlayerManager.ins().resumePlayback(url, moodVideoViewId, surface, 0, activityHashCode, true)
            }
        }

        override fun onPauseClick(moodVideoViewId: String?, url: String?) {
            LogUtil.d(tag, "onPauseClick   点击暂停")
            MediaPlayerManager.ins().pausePlayback(url, moodVideoViewId, activityHashCode)
        }

        override fun onPrepareClick(surface: Surface?, moodVideoViewId: String?, url: String?) {
            MediaPlayerManager.ins().run {
                // The play config is reset before every prepare, so each video starts with the
                // same settings.
                setPlayConfig(PlayConfig(500, 0))
                // A negative seekTo skips starting playback entirely. isInitialize is still set to
                // true below either way.
                if (this@MoodDetailV2Activity.seekTo >= 0) {
                    // moodVideoViewId!! throws if the view reports no id, so prepare must only
                    // fire for views with an id.
                    play(url, moodVideoViewId!!, surface, this@MoodDetailV2Activity.seekTo, activityHashCode, true)
                }
            }
            isInitialize = true
        }
    }

    private var isInitialize: Boolean = false

    override fun initData() {
        // If the room stream status cannot be set up, the rest of init is skipped: no player
        // listener is registered, no loading UI is shown and nothing is requested.
        if (!mPresenter.initRoomStreamStatus()) return

        MediaPlayerManager.ins().registerPlayListener(this)

        showLoadingUI()

        mPresenter.moodDetail()
        // Comments are loaded starting from offset/page 0 alongside the detail request.
        mPresenter.onMoodCommentList(0)
    }

    var mCurrentCommentIndex = -1
    private var mFirstShowInput = true
    private val dp5: Int by lazy { DipPxConversion.dip2px(this, 5f) }
    private val dp20: Int by lazy { DipPxConversion.dip2px(this, 20f) }
    private val mStatusBarHeight: Int by lazy { StatusBarUtil.getStatusBarHeight(this) }
    private val mNavBarHeight: Int by lazy { ScreenUtils.getNavBarHeight(this) }
    private val mScreenWidth: Int by lazy { createScreenWidth() }

    private val mFont: Typeface by lazy { Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf") }
    /**
     * Orientation 1 is vertical; the list does not reverse its layout.
     */
    val mLinearLayoutManager: WrapContentLinearLayoutManager by lazy { WrapContentLinearLayoutManager(this, 1, false) }

    private val mAnimateDialogListener = object : SimpleOnVideoGiftListener() {
        override fun onVideoGiftClose(mode: Int) {
            // Mode 1 means the user closed video gifts for today, which the presenter handles. Any
            // other mode turns off effect videos and cancels the pending effect callback.
            if (mode == 1) {
                mPresenter?.let {
                    it.onTodayCloseVideoGift()
                }
            } else {
                MoodGiftAnimationController.get().setShowEffectVideo(false)
                mCallback?.run {
                    onEffectAnimationCancel()
                }
            }
        }

        override fun onVideoGiftComplete() {
            mCallback?.run {
                onEffectAnimationEnd()
            }
        }
    }

    private val mEffectAnimationListener = object : AnimationManager.IEffectAnimationListener {
        override fun onEffectAnimationStart(giftInfo: GiftsInfo, isSend: Boolean, callback: AnimationManager.IEffectAnimationCallback) {
            // The callback is kept so the gift dialog listener can later report end or cancel for
            // this effect.
            mCallback = callback
            // The second argument is 1 for a received gift and 0 for one the user sent.
            onShowGiftAnimation(giftInfo.effectUrl, if (!isSend) 1 else 0)
        }

        override fun onEffectAnimationCancel(giftInfo: GiftsInfo) {
        }
    }

    private val ENTER_ANIMATOR_DURATION = 350

    private var mCallback: AnimationManager.IEffectAnimationCallback? = null

    private val mOnBaseClickListener by lazy {
        object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                when (v?.id) {
                    R.id.mood_details_comment_ui -> {
                        //新增评论
                        val gimbalValue = ImageLoader.Config(500, 500, mood_cover)
                        AudioPlayerProxy.getInstance().pause(this@MoodDetailV2Activity)
                        CreateCommentUtil.showCreateComment(this@MoodDetailV2Activity, arrayListOf(), gimbalValue, null, false, null, -1, mAddCommentCallback)
                    }
                    R.id.mood_detail_like_ui -> {
                        //点赞
                        mPresenter?.onSendLikeClickV2()
                    }
                    R.id.mood_detail_send_ui -> {
                        //送礼物
                        mPresenter?.onShowGiftDialog()
                    }
                    R.id.mood_details_rule_tip_ui -> {
                        //规则
                        mPresenter?.onShowRule()
                    }
                    R.id.mood_detail_back_ui -> {
                        //返回
                        if (checkShowMoodRecommend()) {
                            return
                        }

                        finish()
                    }

                    R.id.mood_details_more_ui -> {
                        //更多
                        mPresenter?.onClickMoreButton()
                    }

                    R.id.mood_detail_share_ui -> {
                        //分享
                        mPresenter?.onShareMood()
                    }

                    R.id.tv_public -> {
                        // Clicks within 1000 ms of the previous one are dropped, to avoid sending
                        // duplicate show/hide requests.
                        if (AvoidRapidTool.onIgnoreRapidClick(1000)) return
                        // A selected tv_public means the mood is currently hidden from the public,
                        // so a click un-hides it.
                        if (tv_public?.isSelected == true) {//取消向公众隐藏
                            mPresenter?.onShowOnMood()
                        } else {
                            mPresenter?.onHiddenFromMood()
                        }
                    }
                }

            }
        }
    }

    private val mAdapter: MoodCommentV2Adapter by lazy {
        MoodCommentV2Adapter(this@MoodDetailV2Activity).apply {
            setMoodCommentListener(object : MoodCommentV2Adapter.IMoodCommentListener {
                override fun onSendGift(commentsInfo: BaseCommentsInfo) {
                    mPresenter?.onShowGiftDialog(commentsInfo.uid, commentsInfo.giftUserNickname)
                }

                override fun onReplayOtherClick(commentsInfo: BaseCommentsInfo) {
                    val giftInfos = arrayListOf<GiftsInfo>()
                    mPresenter?.getClientGiftInfo()?.let {
                        giftInfos.addAll(it)
                    }
                    val gimbalValue = ImageLoader.Config(500, 500, commentsInfo.cover)
                    CreateCommentUtil.showCreateComment(this@MoodDetailV2Activity, giftInfos, gimbalValue, commentsInfo.userNickname, commentsInfo.isMainLands, commentsInfo.cover, -1, mAddCommentCallback)
                }

                override fun onItemClick(view: View, commentsInfo: BaseCommentsInfo) {
                    runOnUiThread {
                        // The expand flag is flipped on the model itself and only that row is
                        // rebound. It runs on the UI thread because notifyItemChanged must.
                        commentsInfo.isExpand = !commentsInfo.isExpand
                        mAdapter.notifyItemChanged(mAdapter.getItemIndexById(commentsInfo))
                    }
                }

                override fun onAvatarClick(commentsInfo: BaseCommentsInfo) {
                    onShowUserProfile(commentsInfo.uid)
                }

                override fun onSubAvatarClick(commentsInfo: BaseSubCommentsInfo) {
                    onShowUserProfile(commentsInfo.uid)
                }

                override fun onSubItemClick(mainId: Int, commentsInfo: BaseSubCommentsInfo) {
                    // The main comment index is stored so the reply can be attached under the
                    // right parent comment.
                    mCurrentCommentIndex = mainId
                    val giftInfos = arrayListOf<GiftsInfo>()
                    mPresenter?.getClientGiftInfo()?.let {
                        giftInfos.addAll(it)
                    }
                    val gimbalValue = ImageLoader.Config(500, 500, commentsInfo.cover)
                    CreateCommentUtil.showSubCreateComment(this@MoodDetailV2Activity, giftInfos, gimbalValue, commentsInfo.userNickname, commentsInfo.uid, mAddCommentCallback, mainId, commentsInfo)
                }

                override fun onLongClick(commentsInfo: BaseCommentsInfo) {
                    onShowCommentClickUI(mPresenter.getBaseMoodInfo(), genCommentClickModel(commentsInfo))
                }

                override fun onSubLongClick(commentsInfo: BaseSubCommentsInfo) {
                    onShowCommentClickUI(mPresenter.getBaseMoodInfo(), genCommentClickModel(commentsInfo))
                }
            })
        }
    }

    private val mMoodDetailsPresentUserAvatarAdapter: MoodDetailsPresentUserAvatarAdapter by lazy {
        MoodDetailsPresentUserAvatarAdapter().apply {
            // mChorusItemDecorationWidth is declared further down but is lazy, so it is computed
            // here on first access.
            setBlankSpace(mChorusItemDecorationWidth)
            setOnItemChildClickListener(object : MoodDetailsPresentUserAvatarAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    if (AvoidRapidTool.onIgnoreRapidClick(500)) return
                    // Negative positions and items that are not User are ignored instead of
                    // throwing.
                    if (position < 0) return
                    val item = adapter.data[position] as? User ?: return
                    onShowUserProfile(item?.uid)
                }

            })
        }
    }
    private val dp45: Int by lazy { DipPxConversion.dip2px(this, 45f) }
    private val mChorusItemDecorationWidth: Int by lazy { createChorusItemDecorationWidth() }
    private var videoIsShow = true

    /**
     * registerForActivityResult must run during construction, before the activity is started, so
     * the launcher is built as a property initializer and then handed to mPermissionNoticeUtils
     * here. The launcher's result lambda reads mPermissionNoticeUtils only when a result arrives,
     * and by then this assignment has run.
     */
    init {
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
    }

    private val mMoodRankScrollAdapter: MoodRankScrollAdapter by lazy { createMoodRankScrollAdapter() }
}
