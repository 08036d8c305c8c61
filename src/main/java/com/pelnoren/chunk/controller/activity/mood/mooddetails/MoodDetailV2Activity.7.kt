package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.widget.AvatarOverlappingLayout
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoDetailView
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.media.v55.MediaPlayListener
import com.pelnoren.chunk.media.v55.MediaPlayerManager
import com.pelnoren.chunk.model.home.mood.ChorusSing
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import com.pelnoren.party.R
import kotlin.math.abs

class MoodDetailV2Activity : BaseMVPFrameActivity<MoodDetailV2Presenter, MoodDetailV2Model>(), MoodDetailV2Console.IView,
    MediaPlayListener {

    private val ENTER_ANIMATOR_DURATION: Int
    internal var mRecyclerHeight = 0
    internal var mBottomViewHeight = 0
    private var mDuration = 0
    private var mMoveDistance = 0
    private var moodDetailV2ScrollRootView: LinearLayout? = null
    internal var moodDetailV2MoodVideoView: MoodVideoDetailView? = null
    private var moodDetailV2ChorusUserRoot: ConstraintLayout? = null
    private var moodDetailV2ChorusUserNum: BaseTextView? = null
    private var moodDetailV2ChorusUserRightAvatar: AvatarOverlappingLayout? = null
    internal var moodDetailV2Recyclerview: RecyclerView? = null
    internal var moodDetailV2FlBottomView: FrameLayout? = null
    private var moodDetailV2TopAppBar: AppBarLayout? = null
    private var moodDetailV2StateFrame: CoordinatorLayout? = null
    private var moodDetailV2TopFollow: BaseTextView? = null
    private var moodDetailV2TopFollowChorus: BaseTextView? = null
    private var moodStatus: Int = 0
    internal var pauseContinue = false

    private var mCommentNum: Int = 0
    private var isFromScenario: Boolean = false
    private var isDestroyMedia: Boolean = false
    private var isActivityMuted: Boolean = false
    private var isResumed: Boolean = false
    private var isManualPause: Boolean = false
    private var isInitialize: Boolean = false

    /** 记录需要回复（评论/引用）的位置*/
    internal var mCurrentCommentIndex = 0
    // 当前需要回复的评论
    internal var mCurrentCommentEntity: CommentEntity? = null

    private var status: Int = 0
    private var isInRoom: Boolean = false
    private var seekTo: Int = 0


    /**
     * The result is set only when mood info exists; the player is torn down before the default
     * back handling finishes the page.
     */
    @Synchronized override fun onBackPressed() {
        val mBean = mPresenter.getBaseMoodInfo()
        if (mBean != null) {
            val data = Intent()
            data.putExtra("data", mBean as Parcelable)
            data.putExtra("mood_comment_num", mCommentNum)
            data.putExtra("mood_id", mBean.feedId)
            data.putExtra("mood_status", moodStatus)
            // The key ends with a space, so a reader must use exactly this string.
            data.putExtra("mood_collect_state ", mBean.collected)
            data.putExtra("mood_detail_gift_price", mBean.giftPrice)
            setResult(Activity.RESULT_OK, data)
        }
        destroyMediaPlayer()
        super.onBackPressed()
    }

    private fun destroyMediaPlayer() {
        // Guards against a second run, since both back press and other teardown can reach here;
        // the listener is unregistered and playback stopped only once.
        if (isDestroyMedia) {
            return
        }
        isDestroyMedia = true
        //页面销毁停止播放
        val instance = MediaPlayerManager.ins()
        instance.unRegisterPlayListener(this)
        instance.pausePlayback()
        instance.playPageDestroy()
        val mRoomManager = RoomManager.currentNullableInstance()
        // The room's mute intercept is cleared only when this page set the mute flag.
        if (mRoomManager != null && isActivityMuted) {
            mRoomManager.clearPlayMuteIntercept()
        }
    }

    override fun onCreate() {
        //页面开始创建
        MediaPlayerManager.ins().playPageCreate()
        MoodGiftAnimationController.get().playPageCreate()
    }


    override fun onVideoProgress(seekTo: Int) {
        this.seekTo = seekTo
    }


    override fun onActivityStatus(type: ActivityType) {
        // While paused by hand, lifecycle events neither resume nor pause the video.
        if (isManualPause) return
        when (type) {

            ActivityType.ACTIVITY_PAUSE -> {
                isResumed = false
            }
            ActivityType.ACTIVITY_RESUME -> {
                isResumed = true
                if (pauseContinue) {
                    pauseContinue = false
                }
                // Playback resumes only outside a room, after initialization, and when moodStatus
                // is not 480002.
                if (!isInRoom && isInitialize) { //回到页面
                    if (moodStatus != 480002) {
                        moodDetailV2MoodVideoView?.resumePlayStatus()
                    }
                }
            }
            ActivityType.ACTIVITY_STOP -> {
                if (!isInitialize)
                    return
                // Pausing is skipped when the whole app has gone to the background, and happens
                // only when another page covers this one.
                if (!ActivityStack.isBackground()) {
                    if (moodStatus != 480002) {
                        moodDetailV2MoodVideoView?.let {
                            it.onPause()
                            MediaPlayerManager.ins().pausePlayback(it.url, it.moodId, activityHashCode)
                        }
                    }
                }
            }
            else -> {}
        }
    }



    override fun onMoodDetailFrom(moodDetailFrom: MoodDetailV2Type) {
        // Reset first so that any source other than FROM_SCENARIO leaves the flag false.
        isFromScenario = false
        when (moodDetailFrom) {
            MoodDetailV2Type.FROM_SCENARIO -> isFromScenario = true
        }
    }


    override fun isInRoom(isInRoom: Boolean) {
        this.isInRoom = isInRoom
    }

    override fun status(status: Int) {
        this.status = status
    }


    override fun videoPause() {
        moodDetailV2MoodVideoView?.pause()
    }

    override fun pauseMoodVideoDes() {
        MediaPlayerManager.ins().pausePlayback(moodDetailV2MoodVideoView?.url, moodDetailV2MoodVideoView?.mediaResId, activityHashCode)
    }

    override fun attentionUserSuccess(userId: Int?, type: Int) {
        if (type == 0) {
            moodDetailV2TopFollow?.visibility = View.GONE
        } else {
            moodDetailV2TopFollowChorus?.visibility = View.GONE
        }
    }



    internal fun smoothMoveToPosition(position: Int, name: String) {
        // A result of -1 means no item is fully visible, so there is nothing to measure against
        // and the method returns early.
        val firstItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition()
        if (-1 == firstItem) {
            return
        }
        var addY = 0
        // When the last fully visible item is at or past the last normal item, the list may be
        // shorter than its own height; addY adds the empty space under it so the scroll can still
        // lift the target above the keyboard.
        if (firstItem >= mAdapter.getNorItemCount() - 1) {
            val bottomchildView = mLinearLayoutManager.findViewByPosition(firstItem)
            if (bottomchildView == null) return
            //判断条目的bottom距离recyclerview顶部的距离是否已经小于recyclerview的高度,证明条目还不足以填充满recyclerview
            addY = if (bottomchildView.bottom < mRecyclerHeight) {
                mRecyclerHeight - bottomchildView.bottom
            } else {
                0
            }
        }
        val targetChildView = mLinearLayoutManager.findViewByPosition(position)
        if (targetChildView == null) return
        //当前评论条目顶部距离屏幕顶部的距离
        val targetScrollY = targetChildView.top
        //当前评论条目的height
        val targetViewHeight = targetChildView.height
        mMoveDistance = 0

        val location = CommonUtils.getLocationOnScreen(targetChildView)
        if (location != null) {
            // Screen y of the item's bottom edge; if it lies below the keyboard top once the
            // status bar and bottom bar are allowed for, the difference is how far the app bar
            // must rise. Example: bottom 1500, status bar 60, keyboard top 1200, bottom bar 100
            // gives 340.
            val viewBottom = location[1] + targetViewHeight
            //减去状态栏的高度,算出评论条目底部距离屏幕顶部的距离,减去输入框键盘的高度,弹起的输入框键盘距离屏幕顶部的距离
            //如果不足以展现全评论,那么就需要appbarlayout位移
            val appBarOffset =
                viewBottom - mStatusBarHeight - mPresenter.onKeyboardTop() + mBottomViewHeight
            if (appBarOffset > 0) {
                //抬起来
                appbarScrollBY(abs(appBarOffset))
            }
        }
        //当前评论到列表底部距离
        val listBottomOffset = mRecyclerHeight - (targetScrollY + targetViewHeight)
        //评论scrollY偏移量
        mMoveDistance = mPresenter.onKeyboardUp() - listBottomOffset
        if (mNavBarHeight > 0) {
            mMoveDistance -= mNavBarHeight
        }
        mMoveDistance += addY
        if (mMoveDistance > 0) {
            // Bottom padding of the same size gives the list room to scroll that far even when its
            // content ends above the keyboard.
            moodDetailV2Recyclerview?.setPadding(0, 0, 0, mMoveDistance)
            // The duration is computed for the same distance as the scroll, so the input box can
            // open in step with it.
            mDuration = mPresenter.computeScrollDuration(0, mMoveDistance, 0, 0, moodDetailV2Recyclerview)

            moodDetailV2Recyclerview?.smoothScrollBy(0, mMoveDistance)
        }

        // Set before the edit box opens; the next ACTIVITY_RESUME clears it.
        pauseContinue = true
        val moodBottomEditView = moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)
        if (moodBottomEditView != null) {
            // 打开输入框并保留已输入的内容
            mPresenter.openChatEdit(1, mDuration, name, moodBottomEditView.text.toString())
        }
    }


    /**
     * 评论条目被键盘遮挡时抬起 AppBarLayout
     */
    private fun appbarNeedScroll(childIndex: Int = 0) {
        val targetChildView = mLinearLayoutManager.findViewByPosition(childIndex)
        if (targetChildView == null) return
        //当前评论条目的height
        val targetViewHeight = targetChildView.height
        mMoveDistance = 0
        val location = CommonUtils.getLocationOnScreen(targetChildView)
        if (location != null) {
            val viewBottom = location[1] + targetViewHeight
            //减去状态栏的高度,算出评论条目底部距离屏幕顶部的距离,减去输入框键盘的高度,弹起的输入框键盘距离屏幕顶部的距离
            //如果不足以展现全评论,那么就需要appbarlayout位移
            val appBarOffset =
                viewBottom - mStatusBarHeight - mPresenter.onKeyboardTop() + mBottomViewHeight
            if (appBarOffset > 0) {
                //抬起来
                appbarScrollBY(abs(appBarOffset))
            }
        }
    }

    /**
     * 按给定的 scrollY 抬起 AppBarLayout
     */
    private fun appbarScrollBY(scrollY: Int = 0) {

        val layoutParams = moodDetailV2TopAppBar?.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        // The behavior is read before the null check on the app bar, so a null app bar fails at
        // the cast above rather than being skipped here.
        if (moodDetailV2TopAppBar != null && behavior != null) {
            // Feeding a nested pre-scroll to the behavior shifts the app bar by scrollY pixels
            // directly, without a real touch scroll; the int array receives the consumed amounts
            // and is not read.
            behavior.onNestedPreScroll(moodDetailV2StateFrame!!, moodDetailV2TopAppBar!!, moodDetailV2ScrollRootView!!, 0, scrollY, intArrayOf(0, 0), 1)
        }
    }

    // 外部传入的评论：收起顶部栏后滚动到该评论并打开回复框
    override fun handleOuterSourceCommentsBean(mCommentsBean: CommentEntity, name: String) {
        moodDetailV2TopAppBar?.setExpanded(false) //收起
        // The delay is the enter animation time plus 200 ms, so the collapse and the list layout
        // have settled before the heights are read and the list is scrolled.
        moodDetailV2Recyclerview?.postDelayed({
            // Height is read here, after layout, because smoothMoveToPosition uses mRecyclerHeight
            // for both the fill-up and bottom-gap sums.
            mRecyclerHeight = moodDetailV2Recyclerview!!.height
            mCurrentCommentIndex = 0
            mCurrentCommentEntity = mCommentsBean
            //(根据动画时长加延时,滑动)
            smoothMoveToPosition(0, name)
        }, (ENTER_ANIMATOR_DURATION + 200).toLong())
    }

    // 高亮外部指定的评论并设置回复提示
    override fun handleOuterSourceCommentId(mCommentsBean: CommentEntity, position: Int) {
        moodDetailV2TopAppBar?.setExpanded(false) //收起

        //屏蔽自己
        val userEntity = mCommentsBean.userEntity
        // The reply target and hint are set only when the comment belongs to another user; the
        // highlight below still runs for one's own comment.
        if (userEntity != null && userEntity.userId != BaseUserConfig.ins().getUserIdInt()) {
            mCurrentCommentIndex = position
            mCurrentCommentEntity = mCommentsBean
            val linearLayout = moodDetailV2FlBottomView?.findViewById<BaseTextView>(R.id.moodDetailV2BottomView)
            linearLayout?.hint = getString(R.string.mood_comment_reply_hint, userEntity.nickname)
        }
        val colorStartInt = ContextCompat.getColor(this, R.color.color_2B2929)
        val colorEndInt = ContextCompat.getColor(this, R.color.black)

        moodDetailV2Recyclerview?.postDelayed({
            // If the row is not laid out after the delay, the highlight is skipped.
            val firstTv = mLinearLayoutManager.findViewByPosition(position) ?: return@postDelayed
            firstTv.setBackgroundColor(colorStartInt) //确保背景颜色正确
            // Fades the row background from color_2B2929 to black over one second. ArgbEvaluator
            // blends per channel, because plain int interpolation would jump through unrelated
            // colors.
            val animator = ObjectAnimator.ofInt(firstTv, "backgroundColor", colorStartInt, colorEndInt)
            animator.duration = 1000
            animator.setEvaluator(ArgbEvaluator())
            animator.repeatCount = 0
            animator.start()


        }, (ENTER_ANIMATOR_DURATION + 200).toLong())
    }

    override fun showChorusUserInfo(chorusSing: ChorusSing?) {
        if (chorusSing == null) {
            moodDetailV2ChorusUserRoot?.visibility = View.GONE
            return
        } else {
            moodDetailV2ChorusUserRoot?.apply {
                visibility = View.VISIBLE
                setOnClickListener(mOnBaseClickListener)
            }
            moodDetailV2ChorusUserNum?.text = resources.getQuantityString(
                R.plurals.mood_detail_chorus_number_title, chorusSing.useCount!!, chorusSing.useCount!!
            )
        }

        // With no users the avatar row is hidden, but the count row above stays visible.
        if (chorusSing.users == null || chorusSing.users!!.isEmpty()) {
            moodDetailV2ChorusUserRightAvatar?.visibility = View.GONE
        } else {
            moodDetailV2ChorusUserRightAvatar?.apply {
                visibility = View.VISIBLE
                //设置头像
                setAvatarListListener(ChorusUserListener(chorusSing))
                //点击空白区域
                setContainerClickListener(object : AvatarOverlappingLayout.ContainerClickListener {
                    override fun containerClick(view: View?) {
                        mPresenter.startMoodChorusAct()
                    }
                })
            }
        }
    }


}
