package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.animation.AnimatorSet
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.app.widget.errorview.ErrorView
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import com.pelnoren.chunk.model.mood.comment.MoodCommentEntity
import com.pelnoren.party.R

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView, MediaPlayListener {

    private var moodStatus = 0

    private var moodDetailV2Back: LinearLayout? = null

    private var moodDetailV2Loading: View? = null

    private var moodDetailV2Exception: LinearLayout? = null

    private var moodDetailV2ErrorMsg: BaseTextView? = null

    private var moodDetailV2ErrorView: BaseTextView? = null

    private var moodDetailV2NetError: ErrorView? = null

    var moodDetailV2FlBottomView: FrameLayout? = null


    private var moodDetailV2CommentText: BaseTextView? = null

    private var moodDetailV2LikeAnim: LottieAnimationView? = null

    private var moodDetailV2GiftTrackView2: AnimationGiftTrackView? = null


    var moodDetailV2Recyclerview: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshSmartMoreLayout? = null

    var mCurrentCommentEntity: CommentEntity? = null
    /**
     * This reads mPresenter during field initialization, so the base class constructor must
     * already have assigned mPresenter, or construction fails.
     */
    var mCurrentCommentIndex = mPresenter.DEFAULT_COMMENT_INDEX

    var mOpenMorePosition: Int = 0
    private var mCommentNum: Int = 0

    private var mFirstShowInput = true



    private var moodDetailV2TopView: TopView? = null


    /**
     * 显示评论的状态
     *
     * @param type 0 正在加载 1 错误 2 正常
     */
    fun showCommentState(type: Int = 0) {
        // Any value other than 0 or 1 is treated as the normal state, so callers pass 2 for
        // "loaded" by convention only.
        when (type) {
            0 -> {
                moodDetailV2ErrorView?.visibility = View.GONE
                swipeRefreshLayout?.run { setRefreshing(true) }
            }
            1 -> {
                moodDetailV2ErrorView?.visibility = View.VISIBLE
                swipeRefreshLayout?.run { loadFinish() }
            }
            else -> {
                moodDetailV2ErrorView?.visibility = View.GONE
                swipeRefreshLayout?.run { loadFinish() }
            }
        }
    }



    /**
     * 设置底部按钮区域的显示
     * @param visibility 显示还是隐藏
     */
    private fun moodRecordBtn(visibility: Int) {
        moodDetailV2FlBottomView?.findViewById<LinearLayout>(R.id.moodDetailV2ScenarioRoot)?.visibility = visibility

    }

    /**
     * 点赞成功，处理动画
     * @param likeTotal 点赞的总数
     */
    override fun moodLikeSuccess(moodID: String, likeTotal: Long) {
        moodDetailV2LikeAnim?.run {
            // A running like animation is cancelled first so that playAnimation restarts it from
            // the beginning on repeated likes.
            if (isAnimating) {
                moodDetailV2LikeAnim?.cancelAnimation()
            }
        }
        moodDetailV2LikeAnim?.visibility = View.VISIBLE
        moodDetailV2LikeAnim?.playAnimation()
        // animatorSet may still be null here, in which case only the Lottie animation plays.
        animatorSet?.run {
            if (isRunning)
                cancel()
            start()
        }
        moodDetailV2FlBottomView?.findViewById<ImageView>(R.id.moodDetailV2Like)?.setImageResource(R.drawable.mood_detail_comment_heart)
        moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2LikeNum)?.run {
            text = NumberUtil.formatNumberW(context, likeTotal.toLong())
            setTextColor(ContextCompat.getColor(context, R.color.main_red))

        }

    }

    private var animatorSet: AnimatorSet? = null


    override fun moodModifySuccess(moodId: String, status: Int) {
        if (status == 1) {
            ToastUtils.showText(R.string.mood_plaza_more_option_public_tip)
        }
        // moodStatus becomes 1 whatever status was passed in; the toast is shown only when status
        // is 1.
        moodStatus = 1
    }

    override fun moodDeleteSuccess(moodId: String) {
        // The listener is removed before pausing and tearing down, so this activity receives no
        // playback callbacks from that teardown.
        MediaPlayerManager.ins().run {
            unRegisterPlayListener(this@MoodDetailV2Activity)
            pausePlayback()
            playPageDestroy()
        }
        moodDetailV2TopView?.setRightImageVisibility(View.INVISIBLE)
        moodDetailV2TopView?.setAppTitle("")
        moodDetailV2FlBottomView?.removeAllViews()
        // showCustomizeUI also stores the errno in moodStatus, replacing any earlier value.
        showCustomizeUI(getString(R.string.mood_plaza_mood_deleted_by_ower), 480002)
    }

    override fun moodReportSuccess() {
        ToastUtils.showText(resources.getString(R.string.mood_plaza_more_option_report_tip))
    }

    override fun showLoadingUI() {
        moodDetailV2Back?.visibility = View.VISIBLE
        moodDetailV2Loading?.visibility = View.VISIBLE
        moodDetailV2Exception?.visibility = View.GONE
        moodDetailV2NetError?.visibility = View.GONE
        shownNormalUI(View.GONE)
        showCommentState(0)
    }

    override fun showNetErrorUI() {
        moodDetailV2Back?.visibility = View.VISIBLE
        moodDetailV2Loading?.visibility = View.GONE
        moodDetailV2Exception?.visibility = View.GONE
        moodDetailV2NetError?.visibility = View.VISIBLE
        shownNormalUI(View.GONE)
    }

    override fun showCustomizeUI(msg: String, errno: Int) {
        moodDetailV2Back?.visibility = View.VISIBLE
        moodDetailV2Loading?.visibility = View.GONE
        moodDetailV2Exception?.run {
            visibility = View.VISIBLE
            moodDetailV2ErrorMsg?.text = msg
        }
        moodDetailV2NetError?.visibility = View.GONE
        shownNormalUI(View.GONE)
        // moodStatus holds either an error number from here or 1 from moodModifySuccess.
        moodStatus = errno
    }

    override fun showContentUI() {
        moodDetailV2Back?.visibility = View.GONE
        moodDetailV2Loading?.visibility = View.GONE
        moodDetailV2Exception?.visibility = View.GONE
        moodDetailV2NetError?.visibility = View.GONE
        shownNormalUI(View.VISIBLE)
    }


    private var mMoodVideoGiftAnimateDialog: MoodVideoGiftAnimateDialog? = null




    override fun onMoodCommentListSuccess(isRefresh: Boolean, entity: MoodCommentEntity?, mCommentsBean: MoodHomeInfo.CommentsBean?,mCommentId:String?) {
        entity?.run {
            val isEmpty = CollectionUtils.isEmpty(entity.commentList)
            // A load-more page is appended as-is, even when empty; the empty view and the comment
            // count are only updated on a refresh.
            if (!isRefresh) {
                mAdapter.appendData(entity.commentList)
            } else {
                showCommentState(2)
                if (isEmpty) {
                    mAdapter.showEmptyView()
                } else {
                    mAdapter.setData(entity.commentList)
                }
                mCommentNum = entity.commentCount
                moodDetailV2CommentText?.text = getString(R.string.mood_detail_comment_count, entity.commentCount)
            }
            // handleOuterSource runs once per activity, on the first successful list callback,
            // whether that was a refresh or a page load.
            if (mFirstShowInput) {
                mFirstShowInput = false
                mPresenter.handleOuterSource(entity.commentList, mCommentsBean,mCommentId)

            }
        }

    }

    override fun onMoodCommentListFail(lastSortIndex: Long, errno: Int, errMsg: String?) {
        // A lastSortIndex of 0 marks a first-page load, so only then is the error view shown; a
        // failed load-more just stops the loading indicator.
        if (lastSortIndex == 0L) {
            showCommentState(1)
        }
        swipeRefreshLayout?.loadFinish()
    }

    override fun onMoodCommentReplayListSuccess(list: List<CommentEntity>?) {
        mAdapter.showMoreReplayData(true, mOpenMorePosition, list)
    }

    override fun onMoodCommentReplayListFail(errno: Int, errMsg: String?) {
        mAdapter.showMoreReplayData(false, mOpenMorePosition, null)
    }

    override fun onMoodCommentOrReplaySuccess(entity: CommentActionEntity?) {
        entity?.run {
            if (this.assertSelfNonNull()) {
                showCommentState(2)
                val commentEntity = this.commentEntity
                // DEFAULT_COMMENT_INDEX means no reply target is selected, so the new entity is a
                // top-level comment; any other index means a reply under that comment.
                if (mCurrentCommentIndex == mPresenter.DEFAULT_COMMENT_INDEX) {
                    commentEntity.commentType = 1
                    // The insert is posted to the list's queue so it runs after pending layout,
                    // and the scroll to 0 keeps the newly prepended comment visible.
                    moodDetailV2Recyclerview?.post {
                        mAdapter.insertCommentData(commentEntity)
                        moodDetailV2Recyclerview?.run {
                            scrollToPosition(0)
                        }
                    }
                    //适当异步延迟操作使appbar到达顶部
                    Task(0, Task.OnTaskCallback { task, index, extra ->
                        if (isFinishing) {
                            return@OnTaskCallback
                        }
                        appbarNeedScroll()
                    }).postToUI(100L)
                    ToastUtils.showText(getString(R.string.mood_comment_success))
                } else {
                    commentEntity.commentType = 2
                    mAdapter.insertReplyData(mCurrentCommentIndex, mCurrentCommentEntity?.parentCommentId, commentEntity)
                }
                // The reply target is reset so the next send defaults to a top-level comment.
                mCurrentCommentEntity = null
                mCurrentCommentIndex = mPresenter.DEFAULT_COMMENT_INDEX
                // The count is bumped locally for both comments and replies instead of refetching
                // the list; mCommentNum is only resynced on a refresh.
                moodDetailV2CommentText?.text = getString(R.string.mood_detail_comment_count, ++mCommentNum)
            }
        }
        //发送成功后，清空输入框
        moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)?.run {
            text = ""
            hint = getString(R.string.mood_plaza_edit_comment_tip)

        }
    }

    override fun onMoodCommentOrReplayFail(errno: Int, errMsg: String?) {
        if (errno == 480002 && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == 480001 && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == 480005 && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == 130018 && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else if (errno == 130019 && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        } else {
            // When the errno is unlisted, or errMsg is empty, a generic message is chosen by
            // whether a reply target was set.
            if (mCurrentCommentIndex == mPresenter.DEFAULT_COMMENT_INDEX) {
                ToastUtils.showText(this@MoodDetailV2Activity, getString(R.string.mood_comment_fail))
            } else {
                ToastUtils.showText(this@MoodDetailV2Activity, getString(R.string.mood_comment_reply_fail))
            }
        }
    }

    override fun onMoodCommentDelSuccess(position: Int) {
        mAdapter.delComment(position)
        ToastUtils.showText(this@MoodDetailV2Activity, getString(R.string.mood_comment_del_success))
    }

    override fun onMoodCommentDelFail(errno: Int, errMsg: String?) {
        errMsg?.run {
            ToastUtils.showText(this@MoodDetailV2Activity, errMsg)
        }
    }

    override fun onMoodCommentLikeSuccess(position: Int) {
        mAdapter.likeComment(position)
    }



    override fun onViewDestroyed() {
        destroyMediaPlayer()
        MoodGiftAnimationController.get().run {
            mPresenter.baseMoodInfo?.let {
                // Gift animations are keyed by feedId plus the track view's hashCode; 0 is passed
                // when the view is null. Nothing is stopped if baseMoodInfo is null, but
                // playPageDestroy still runs.
                stopAnimation(it.feedId,
                        moodDetailV2GiftTrackView2?.hashCode() ?: 0)
            }
            playPageDestroy()
        }
        mMoodVideoGiftAnimateDialog?.dismiss()
    }
}
