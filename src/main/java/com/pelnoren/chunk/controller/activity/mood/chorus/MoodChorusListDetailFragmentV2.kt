/*
 * Shows one page of chorus mood videos for a feed, built on BaseMoodListFragment. newInstance
 * stores the feed id and a type in the arguments, and setArguments copies them into fields.
 * requestData then asks the inherited presenter for the newest moods when type is 0, and for hot
 * moods otherwise. Results come back through refreshRecycleView, which appends to or replaces the
 * adapter data and reports success 200 ms later. Playback is gated by the room type and stream
 * status read in onViewCreated. Lifecycle and page-selection callbacks pause or resume the video
 * at the scroll listener's current position. A launcher started from onVideoClickToDetailActivity
 * copies comment, gift and like changes from the detail screen back into the list.
 */
package com.pelnoren.chunk.controller.activity.mood.chorus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView
import com.pelnoren.chunk.controller.activity.mood.IMoodEffectGift
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.StreamConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.fragment.mood.BaseMoodListFragment
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import com.pelnoren.chunk.controller.presenter.home.MoodHomePresenter
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R

/**
 * 合唱歌曲列表详情 心动瞬间 片段
 */
class MoodChorusListDetailFragmentV2 : BaseMoodListFragment() {
    companion object {
        /**
         * type defaults to 0, which selects the newest-first request in requestData; any other
         * value requests the hot list.
         */
        fun newInstance(
            feedId: String,
            type: Int = 0
        ): MoodChorusListDetailFragmentV2 {
            val args = Bundle()
            args.putString("feedId", feedId)
            args.putInt("type", type)
            val fragment = MoodChorusListDetailFragmentV2()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Defaults to "0" when there are no arguments or no feedId key, and is passed as the feed id
     * in each presenter request.
     */
    private var mFeedId: String = "0"
    private var type = 0

    /**
     * Receives the flag from onViewCanTouchIntercept; while it is null, that flag is dropped.
     */
    private var interceptListener: IMoodHomeFragmentInterceptListener? = null
    fun setInterceptListener(interceptListener: IMoodHomeFragmentInterceptListener?) {
        this.interceptListener = interceptListener
    }

    /**
     * Overridden so the feed id and type are read whenever arguments are attached, including by
     * newInstance; a null bundle keeps the previous values.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (null != args) {
            mFeedId = args.getString("feedId", "0")
            type = args.getInt("type", 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The room type and autoPlay are set before super.onViewCreated, so they are already in
        // place during the base view setup. Inside a room, autoplay is off and the fragment
        // listens for stream changes.
        mRoomType = BaseApplication.getAppStatusConfig()?.currentRoomType
        if (null != mRoomType) {
            autoPlay = false
            // Added here and removed in onDestroyView, so the listener lives only as long as the
            // view.
            StreamManager.ins().addStreamStatusListener(streamStatusListener)
        } else {
            autoPlay = true
        }
        super.onViewCreated(view, savedInstanceState)
        mStateFrameLayout.setEmptyRes(R.layout.item_mood_chorus_list_detail_empty)
        mRecyclerView.setClipToPadding(false)
        // clipToPadding is off, so items still draw inside the 75dp bottom padding while the last
        // item can scroll up above it.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), DipPxConversion.dip2px(75f))
    }

    /**
     * Voice chat, flash carousel, flash duet and grab rooms always refuse playback with a dialog.
     * A normal room refuses only while the stream is in push mode. Any other room type, or no room
     * at all (null), allows playback.
     */
    override fun clickCanPlay(moodID: String?, url: String?): Boolean {
        var canPlay = true
        if (mRoomType === RoomConfig.RoomTypeEnum.VoiceChat
            || mRoomType === RoomConfig.RoomTypeEnum.FlashCarousel
            || mRoomType === RoomConfig.RoomTypeEnum.FlashDuet
        ) { //勾搭房、闪唱房、闪友房
            // Only the dialog needs an attached activity; canPlay becomes false either way.
            if (null != activity) {
                DialogHint.make(
                    DialogConfig.Type.UnCancelable,
                    requireActivity(),
                    R.string.mood_detail_video_not_workable_in_recording,
                    R.string.mood_plaza_more_option_delete_positive,
                    null
                )
                    .show()
            }
            canPlay = false
        } else if (mRoomType === RoomConfig.RoomTypeEnum.Grab) { //抢声道房
            if (null != activity) {
                DialogHint.make(
                    DialogConfig.Type.UnCancelable,
                    requireActivity(),
                    R.string.mood_detail_not_workable_in_grab_room,
                    R.string.mood_plaza_more_option_delete_positive,
                    null
                )
                    .show()
            }
            canPlay = false
        } else if (mRoomType === RoomConfig.RoomTypeEnum.Normal) { //普通房
            if (!StreamConfig.StreamMode.isPushMode(StreamManager.ins().currentStreamStatus)) { //当前未开播
                // The first allowed play in a normal room that is not live calls
                // setPlayMuteIntercept. payMuteIntercept records this so it happens at most once
                // and is undone in onDestroyView.
                if (!payMuteIntercept) {
                    val roomManager = RoomManager.currentNullableInstance()
                    // With no RoomManager the flag stays false, so a later tap tries again.
                    if (null != roomManager) {
                        payMuteIntercept = true
                        roomManager.setPlayMuteIntercept()
                    }
                }
            } else { //当前正在开播，不可播放
                if (null != activity) {
                    DialogHint.make(
                        DialogConfig.Type.UnCancelable,
                        requireActivity(),
                        R.string.mood_detail_video_not_workable_in_recording,
                        R.string.mood_plaza_more_option_delete_positive,
                        null
                    )
                        .show()
                }
                canPlay = false
            }
        }
        if (canPlay) {
            var currentMoodView: MoodVideoView? =
                moodAdapter.getCurrentMoodView(scrollListener.currentPosition)
            // The view at the current position is unselected only when isCurrentVideo says it
            // isn't already showing this mood and URL.
            if (null != currentMoodView && !currentMoodView.isCurrentVideo(moodID, url, 0)) {
                currentMoodView.onUnselected()
            }
        }
        return canPlay
    }

    override fun onVideoClickToDetailActivity(
        moodInfo: BaseMoodInfo?,
        duration: Int
    ): Boolean {
        // Launches through mStartActivityLauncher so the detail result can update this list.
        // isMoodDetailActivity makes onStart skip autoplay while it is true. Returns false when
        // there is no context.
        val context: Context? = context
        if (null != context) {
            isMoodDetailActivity = true
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(
                context,
                moodInfo,
                MoodDetailV2Type.FROM_CHORUS_LIST,
                duration,
                mStartActivityLauncher
            )
        } else {
            return false
        }
        return true
    }

    override fun onRetry() {
        // Starts over with request type 1 and no offset.
        onBeforeRequest()
        requestData(null, 1)
    }

    override fun onRecyclerViewPullUpToRefresh() {
        val adapterSize: Int = moodAdapter.getItemCount()
        // An empty adapter gives request type 1 with offset "0". A non-empty one gives type 4 with
        // the item count as offset, e.g. 20 items gives offset "20". In newest-first mode,
        // requestData sends the last item's createTime instead of that count.
        requestData(adapterSize.toString(), if (adapterSize > 0) 4 else 1)
    }

    override fun request(requestType: Int) {
        requestData(null, requestType)
    }

    override fun onRequestFail() {
        super.onRequestFail()
        // Set after the base class has handled the failure.
        pageStatus = PAGE_ERROR
    }

    override fun initEmptyView() {
        // The view may be null, in which case the text is left as it is.
        val errorMsgV: BaseTextView? = mStateFrameLayout.findViewById(R.id.moodChorusListErrorMsg)
        errorMsgV?.setText(R.string.mood_scenario_hot_empty)
    }

    override fun onRefreshRecycleView(requestType: Int) {
        // Types 1 and 3 jump back to the top and mark the page loaded; any other type leaves the
        // scroll position and pageStatus unchanged.
        if (requestType == 1 || requestType == 3) {
            if (null != mRecyclerView) {
                mRecyclerView!!.scrollToPosition(0)
            }
            pageStatus = PAGE_SUCCESS
        }
    }

    override fun onDestroyView() {
        val roomManager: RoomManager? = RoomManager.currentNullableInstance()
        // Cleared only if this fragment set the intercept itself.
        if (null != roomManager && payMuteIntercept) {
            roomManager.clearPlayMuteIntercept()
        }
        payMuteIntercept = false
        super.onDestroyView()
        StreamManager.ins().removeStreamStatusListener(streamStatusListener)
    }

    override fun onStart() {
        super.onStart()
        // Autoplays only when the fragment is resumed, its page is showing, and neither a
        // resumeContinue replay nor a return from the detail screen is pending, so onResume
        // doesn't start the same video a second time.
        if (isFragmentResumed && isPageShowing && !resumeContinue && !isMoodDetailActivity) {
            scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition)
        }
    }

    override fun onResume() {
        super.onResume()
        isFragmentPaused = false
        // When TREND_REQUEST_DATA is set, it is cleared and the current video is paused before a
        // full reload. Otherwise, a pending resumeContinue replays the saved playback and clears
        // both continue flags, and a lone pauseContinue is simply cleared.
        if (TREND_REQUEST_DATA) {
            TREND_REQUEST_DATA = false
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition)
            onRetry()
        } else {
            if (resumeContinue) {
                resumeContinue = false
                pauseContinue = false
                scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition)
            } else if (pauseContinue) {
                pauseContinue = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isFragmentPaused = true
        // Pauses only when resumeContinue is set or the page is not showing.
        if (resumeContinue || !isPageShowing) {
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition)
        }
    }

    /**
     * Left empty, so no pull-down refresh is simulated for this list.
     */
    override fun simulatePullDownToRefresh() {}
    override fun adapterType(): Int {
        return 3
    }

    override fun onViewCanTouchIntercept(intercept: Boolean) {
        if (interceptListener != null) {
            interceptListener!!.onPagerIntercept(intercept)
        }
    }

    /**
     * Records the selection in isPageShowing, which onStart and onPause check, then replays the
     * saved status or pauses at the current position. Returns early when there is no scroll
     * listener.
     */
    fun resumeOrPause(selected: Boolean) {
        if (scrollListener == null) {
            return
        }
        isPageShowing = selected
        if (selected) {
            scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition)
        } else {
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition)
        }
    }

    override fun onAvatarClick(userEntity: BaseUserEntity?) {
        // Returns without showing the panel when there is no activity, or when it is finishing (or
        // destroyed, on API 17 and up).
        val activity: FragmentActivity? = this.activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity!!.isFinishing || activity.isDestroyed) {
                return
            }
        } else {
            if (activity!!.isFinishing) {
                return
            }
        }
        isUserPanel = true
        // userEntity must not be null here. A follow change made in the panel is mirrored into the
        // adapter's copy of that user.
        UserPanelDialog.show(
            activity,
            "chorus_list",
            userEntity!!.userId,
            userEntity,
            false,
            FollowConfig.FollowSource.MOOD_FOLLOW,
            object : UserPanelDialog.UserPanelListenerAdapter() {
                override fun onFollowStatusChanged(
                    user: PanelUserEntity,
                    relationShip: Int
                ) {
                    if (null != moodAdapter) {
                        moodAdapter.followUser(user.userId)
                    }
                }
            })
    }

    /**
     * Holds PAGE_LOADING, PAGE_ERROR or PAGE_SUCCESS, and starts at 0 before any request.
     */
    private var pageStatus = 0
    /**
     * True until the first onResume, and again after each onPause.
     */
    private var isFragmentPaused = true

    /**
     * 刷新数据
     */
    private fun requestData(offset: String?, @MoodHomePresenter.MoodRequestType requestType: Int) {
        pageStatus = PAGE_LOADING
        // Type 0 pages the newest moods by creation time; other types pass the offset unchanged to
        // the hot list request.
        if (type == 0) {
            //加载更多时，把最后一条数据的时间传到服务器
            if (TextUtils.isEmpty(offset)) {
                presenter.getChorusMoodNew(mFeedId, null, requestType)
            } else {
                val moodHomeInfo = moodAdapter.getLatestData()
                // When the adapter has no latest item, no request is sent.
                if (moodHomeInfo != null) {
                    presenter.getChorusMoodNew(mFeedId, moodHomeInfo.createTime.toString(), requestType)
                }
            }
        } else {
            presenter.getChorusMoodHots(mFeedId, offset, requestType)
        }
    }


    override fun refreshRecycleView(
        listData: List<MoodHomeInfo>?,
        requestType: Int
    ) {
        // Type 4 appends. Any other type first pauses and saves the current video, then replaces
        // the list and applies onRefreshRecycleView.
        if (requestType == 4) { //加载更多
            moodAdapter.addListData(listData)
        } else {
            scrollListener.autoPauseAtPositionAndSave(scrollListener.currentPosition)
            moodAdapter.setListData(listData)
            onRefreshRecycleView(requestType)
        }
        // Reports after 200 ms whether this response held any items, so an empty load-more reports
        // false.
        mRecyclerView.postDelayed(Runnable { onRequestSuccess(!CollectionUtils.isEmpty(listData)) }, 200)
    }

    override fun onSendEffectGift(
        moodId: String,
        giftSendEntities: ArrayList<GiftSendEntity>
    ) {
        val activity: FragmentActivity? = activity
        // The gifts are forwarded only when checkRun accepts the activity and it implements
        // IMoodEffectGift; otherwise they are dropped.
        if (checkRun(activity)) {
            if (activity is IMoodEffectGift) {
                (activity as IMoodEffectGift).onSendEffectGift(moodId, giftSendEntities)
            }
        }
    }

    override fun refreshMoodGiftPrice(feedId: String?, giftPrice: Long) {
        moodAdapter.refreshMoodGiftPrice(feedId, giftPrice)
    }

    /**
     * Lets a host learn whether the list currently wants its pager to intercept touches.
     */
    interface IMoodHomeFragmentInterceptListener {
        fun onPagerIntercept(intercept: Boolean)
    }

    /**
     * Null outside a room; it is read only in onViewCreated and not refreshed afterwards.
     */
    private var mRoomType: RoomConfig.RoomTypeEnum? = null
    /**
     * True only between this fragment's setPlayMuteIntercept call and its clearing in
     * onDestroyView.
     */
    private var payMuteIntercept = false
    private val streamStatusListener: StreamManager.StreamStatusListener = StreamManager.StreamStatusListener { streamMode ->
        if (StreamConfig.StreamMode.isPushMode(streamMode)) { //开播时暂停列表中正在播放的视频
            moodAdapter.pause()
        }
    }

    /**
     * The values stored in pageStatus.
     */
    private val PAGE_LOADING = 1
    private val PAGE_ERROR = 2
    private val PAGE_SUCCESS = 3
    /**
     * Registered in a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires. On RESULT_OK, each changed value goes into the adapter by mood
     * id. Zero counts and a missing mood info are skipped, e.g. 3 comments and no gift updates
     * only the comment count.
     */
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if(result.resultCode==Activity.RESULT_OK){
                val data = result.data
                data ?: return@registerForActivityResult
                val moodInfo = data.getParcelableExtraCompat("data", BaseMoodInfo::class.java)
                val moodId = data.getStringExtra("mood_id")
                val commentCount = data.getIntExtra("mood_comment_num", 0)
                val donatedMoney = data.getLongExtra("mood_detail_gift_price", 0L)
                if (commentCount > 0 && moodAdapter != null) {
                    moodAdapter.commentMood(moodId, commentCount)
                }
                if (donatedMoney > 0 && moodAdapter != null) {
                    moodAdapter.refreshMoodGiftPrice(moodId, donatedMoney)
                }
                if (moodInfo != null && moodAdapter != null) {
                    moodAdapter.likeMood(moodId, moodInfo.likeCount, moodInfo.isLike)
                }
            }
        }
}
