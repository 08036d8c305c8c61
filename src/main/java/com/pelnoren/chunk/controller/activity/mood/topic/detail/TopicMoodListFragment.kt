/*
 * Shows a topic's mood feed sorted by hot or newest, building on BaseMoodListFragment for the
 * list, adapter and scroll-driven autoplay. Arguments fix the topic id and sort type, requestData
 * picks the presenter call, and refreshRecycleView either appends a page or replaces the list.
 * Playback is gated by the current room type and stream mode: clickCanPlay refuses with a dialog
 * in some rooms, and a stream listener pauses the adapter once push mode starts. Lifecycle
 * callbacks and resumeOrPause coordinate autoplay through the resumeContinue, pauseContinue,
 * isPageShowing and isMoodDetailActivity flags, and the detail screen's result is synced back into
 * the adapter.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Activity
import com.pelnoren.chunk.controller.activity.mood.mooddetails.MoodDetailV2Type
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.StreamConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.fragment.mood.BaseMoodListFragment
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import com.pelnoren.chunk.controller.presenter.home.MoodHomePresenter
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.party.R

class TopicMoodListFragment : BaseMoodListFragment() {

    /**
     * Stays "0" when no arguments are set or the bundle lacks "topicId".
     */
    private var mTopicId: String = "0"
    /**
     * Any value other than 0 loads like newest in requestData, but onResume reports it as "other".
     */
    private var type = 0 //1 最新 0 最热
    private var mRoomType: RoomConfig.RoomTypeEnum? = null
    /**
     * True only after this fragment installed the play mute intercept on the current room, so
     * onDestroyView clears an intercept only if this fragment set it.
     */
    private var payMuteIntercept = false
    private var isFragmentPaused = true

    //直播模式监听 切换直播模式时，暂停当前播放录音
    private val streamStatusListener =
        StreamManager.StreamStatusListener { status ->
            if (StreamConfig.StreamMode.isPushMode(status)) {
                moodAdapter.pause()
            }
        }

    // 详情页返回后同步评论数、礼物价值和点赞状态
    private val mStartActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A result without an intent is ignored, even when the code is RESULT_OK.
                val data = result.data ?: return@registerForActivityResult
                val moodInfo = data.getParcelableExtraCompat("data", BaseMoodInfo::class.java)
                val moodId = data.getStringExtra("mood_id")
                val commentNum = data.getIntExtra("mood_comment_num", 0)
                val giftPrice = data.getLongExtra("mood_detail_gift_price", 0L)
                // Only positive values are applied, so a missing extra, which defaults to 0,
                // leaves the row's count and gift price unchanged.
                if (commentNum > 0) {
                    moodAdapter?.commentMood(moodId, commentNum)
                }
                if (giftPrice > 0L) {
                    moodAdapter?.refreshMoodGiftPrice(moodId, giftPrice)
                }
                // Like count and state are synced only when the detail screen returned the
                // parcelable "data" extra.
                if (moodInfo != null) {
                    moodAdapter?.likeMood(moodId, moodInfo.likeCount, moodInfo.isLike)
                }
            }
        }

    /**
     * Fields are read whenever arguments are assigned, including from newInstance; missing keys
     * fall back to topic "0" and type 0.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            mTopicId = it.getString("topicId", "0")
            type = it.getInt("type", 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // autoPlay must be decided before super.onViewCreated runs. Inside a room autoplay is off
        // and the stream listener is registered until onDestroyView; with no room it is on.
        mRoomType = BaseApplication.getAppStatusConfig()?.currentRoomType
        mRoomType?.let {
            autoPlay = false
            StreamManager.ins().addStreamStatusListener(streamStatusListener)
        } ?: let {
            autoPlay = true
        }

        super.onViewCreated(view, savedInstanceState)
        mStateFrameLayout.setEmptyRes(R.layout.item_topic_mood_list_empty)
        // With clipToPadding off, items can still be drawn inside the added 75dp bottom padding
        // instead of being cut off at it.
        mRecyclerView.clipToPadding = false
        mRecyclerView.setPadding(
            mRecyclerView.paddingLeft,
            mRecyclerView.paddingTop,
            mRecyclerView.paddingRight,
            DipPxConversion.dip2px(75f)
        )
    }

    override fun adapterType(): Int {
        return 4
    }

    override fun simulatePullDownToRefresh() {

    }

    /**
     * A missing presenter reports failure for this request type. Hot passes the offset through
     * unchanged. Newest asks for the first page with a null offset, but for a non-empty offset it
     * calls the presenter only when the adapter's latestData is non-null, otherwise nothing is
     * requested.
     */
    private fun requestData(offset: String?, @MoodHomePresenter.MoodRequestType requestType: Int) {
        if (presenter == null) {
            refreshFailView(requestType)
            return
        }
        if (type == 0) {
            presenter.getTopicMoodHots(mTopicId, offset, requestType)
        } else {
            if (TextUtils.isEmpty(offset)) {
                presenter.getTopicMoodNew(mTopicId, null, requestType)
            } else {
                moodAdapter.latestData?.let {
                    presenter.getTopicMoodNew(mTopicId, offset, requestType)
                }

            }
        }
    }

    /**
     * VoiceChat, FlashCarousel and FlashDuet rooms, a Grab room, or a Normal room in push mode
     * each show a dialog and refuse playback. A Normal room not pushing allows playback and
     * installs the mute intercept. A null or other room type allows playback unchanged.
     */
    override fun clickCanPlay(moodID: String?, url: String?): Boolean {
        var canPlay = true
        if (mRoomType === RoomConfig.RoomTypeEnum.VoiceChat || mRoomType === RoomConfig.RoomTypeEnum.FlashCarousel || mRoomType === RoomConfig.RoomTypeEnum.FlashDuet) {
            activity?.let {
                DialogHint.make(
                    DialogConfig.Type.UnCancelable, it,
                    R.string.mood_detail_video_not_workable_in_recording,
                    R.string.mood_plaza_more_option_delete_positive,
                    null
                ).show()
            }
            canPlay = false
        } else if (mRoomType === RoomConfig.RoomTypeEnum.Grab) {
            activity?.let {
                DialogHint.make(
                    DialogConfig.Type.UnCancelable, it,
                    R.string.mood_detail_not_workable_in_grab_room,
                    R.string.mood_plaza_more_option_delete_positive,
                    null
                ).show()
            }
            canPlay = false
        } else if (mRoomType === RoomConfig.RoomTypeEnum.Normal) {
            if (StreamConfig.StreamMode.isPushMode(StreamManager.ins().currentStreamStatus)) {
                activity?.let {
                    DialogHint.make(
                        DialogConfig.Type.UnCancelable, it,
                        R.string.mood_detail_video_not_workable_in_recording,
                        R.string.mood_plaza_more_option_delete_positive,
                        null
                    ).show()
                }
                canPlay = false
            } else {
                // The intercept is installed at most once until onDestroyView resets the flag;
                // with no current room the flag stays false and the next click tries again.
                if (!payMuteIntercept) {
                    RoomManager.currentNullableInstance()?.let {
                        payMuteIntercept = true
                        it.setPlayMuteIntercept()
                    }
                }
            }
        }

        if (canPlay) {
            moodAdapter.getCurrentMoodView(scrollListener.currentPosition)?.let {

                // When the clicked mood or URL differs from the item at the current position, that
                // item is unselected so it stops before the new one plays.
                if (!it.isCurrentVideo(moodID, url, 0)) {
                    it.onUnselected()
                }
            }
        }
        return canPlay;
    }

    override fun onVideoClickToDetailActivity(moodInfo: BaseMoodInfo?, duration: Int): Boolean {
        var isGoDetailPageSuccess = false
        context?.let {
            // Marking the detail jump makes onStart skip autoplay on return; the method returns
            // false only when there is no context.
            isMoodDetailActivity = true
            MoodDetailV2Activity.startMoodDetailV2ActivityForResult(
                it,
                moodInfo,
                MoodDetailV2Type.FROM_CHORUS_LIST,
                duration,
                mStartActivityLauncher
            )
            isGoDetailPageSuccess = true
        }
        return isGoDetailPageSuccess
    }

    /**
     * Reloads from the first page with request type 1, which replaces the list and scrolls to the
     * top.
     */
    override fun onRetry() {
        onBeforeRequest()
        requestData(null, 1)
    }

    override fun onRecyclerViewPullUpToRefresh() {
        // The offset is the loaded item count, so with 20 items it is "20" and type 4 appends the
        // page. An empty list gives "0" with type 1, which replaces the list; for newest, "0" is
        // not empty, so the latestData check in requestData still applies.
        val offset = moodAdapter.itemCount.toString()
        requestData(offset, if (moodAdapter.itemCount > 0) 4 else 1)
    }

    override fun request(requestType: Int) {
        requestData(null, requestType)
    }

    /**
     * If the empty layout has no view with this id, the default text is left as is.
     */
    override fun initEmptyView() {
        val emptyMsgView: BaseTextView? =
            mStateFrameLayout.findViewById(R.id.moodChorusListErrorMsg)
        emptyMsgView?.let {
            it.setText(R.string.blank_layout_text_no_content)
        }
    }

    override fun onRefreshRecycleView(requestType: Int) {
        // Only types 1 and 3 scroll to the top; appends (4) keep the user's position.
        if (requestType == 1 || requestType == 3) {
            if (null != mRecyclerView) {
                mRecyclerView.scrollToPosition(0)
            }
        }
    }

    override fun onDestroyView() {
        // The intercept is cleared before super.onDestroyView, and the stream listener is removed
        // after it.
        RoomManager.currentNullableInstance()?.let {
            if (payMuteIntercept) {
                it.clearPlayMuteIntercept()
                payMuteIntercept = false
            }
        }
        super.onDestroyView()
        StreamManager.ins().removeStreamStatusListener(streamStatusListener)
    }

    override fun onStart() {
        super.onStart()
        // Autoplay here needs the fragment resumed and its page showing, with no pending
        // resumeContinue (onResume handles that case) and no return from the detail screen.
        if (isFragmentResumed && isPageShowing && !resumeContinue) {
            if (!isMoodDetailActivity) {
                scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isFragmentPaused = false
        // A pending global reload request is consumed once: the current item is paused and the
        // list reloaded, so the saved-state resume branch is skipped.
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

        BaseApplication.getAppStatusConfig()?.apply {
            // Sort type 0 maps to "feedTopicHot", 1 to "feedTopicNew", and anything else to
            // "other".
            currentMoodAccompanySource = when (type) {
                0 -> "feedTopicHot"
                1 -> "feedTopicNew"
                else -> "other"
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isFragmentPaused = true
        // Pauses when a resume is pending or this page is not the visible one.
        if (resumeContinue || !isPageShowing) {
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition)
        }
    }

    private var interceptListener: IMoodHomeFragmentInterceptListener? = null

    fun setInterceptListener(interceptListener: IMoodHomeFragmentInterceptListener?) {
        this.interceptListener = interceptListener
    }

    /**
     * The touch-intercept state is dropped when no listener has been set.
     */
    override fun onViewCanTouchIntercept(isIntercept: Boolean) {
        interceptListener?.onPagerIntercept(isIntercept)
    }

    interface IMoodHomeFragmentInterceptListener {
        fun onPagerIntercept(isIntercept: Boolean)
    }

    /**
     * 播放/暂停录音
     */
    fun resumeOrPause(isSelectedPager: Boolean) {
        // Returns before isPageShowing is updated when the scroll listener is not ready.
        if (scrollListener == null) return
        // Recorded so onStart and onPause know whether this page is the visible one in the pager.
        isPageShowing = isSelectedPager
        if (isSelectedPager) {
            scrollListener.autoPlayAtPositionWithSavedStatus(scrollListener.currentPosition)
        } else {
            scrollListener.autoPauseAtPosition(scrollListener.currentPosition)
        }
    }

    override fun refreshRecycleView(listData: MutableList<MoodHomeInfo>?, @MoodHomePresenter.MoodRequestType requestType: Int) {
        // Type 4 appends a page; any other type first pauses the current item and saves its state,
        // then replaces the list and may scroll to the top.
        if (requestType == 4) {
            moodAdapter.addListData(listData)
        } else {
            scrollListener.autoPauseAtPositionAndSave(scrollListener.currentPosition)
            moodAdapter.setListData(listData)
            onRefreshRecycleView(requestType)
        }
        // Success is reported 200 ms later, and an empty or null page reports false, even for an
        // append.
        mRecyclerView.postDelayed({
            onRequestSuccess(!CollectionUtils.isEmpty(listData))
        }, 200)
    }

    override fun onSendEffectGift(moodId: String, giftSendEntities: ArrayList<GiftSendEntity>) {
        val activity = this.activity
        // Gift effects are dropped unless the host activity passes checkRun and is a
        // TopicDetailActivity.
        if (checkRun(activity)) {
            if (activity is TopicDetailActivity) {
                activity.onSendEffectGift(moodId, giftSendEntities)
            }
        }
    }

    override fun refreshMoodGiftPrice(feedId: String?, price: Long) {
        moodAdapter.refreshMoodGiftPrice(feedId, price)
    }

    companion object {

        /**
         * Type defaults to 0, the hot list.
         */
        fun newInstance(topicId: String, type: Int = 0): TopicMoodListFragment {
            val fragment = TopicMoodListFragment()
            val args = Bundle()
            args.putString("topicId", topicId)
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
