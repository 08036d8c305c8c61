/*
 * Manages the seat-mode member area of a voice chat room: it inflates a subclass-chosen layout,
 * builds one member holder per seat, and switches the content between a normal layout and a game
 * box layout through MotionLayout progress. Member list updates and seat position queries arrive
 * through the view contract and are passed to the per-seat holders, where array index i is seat
 * number i + 1. Attaching plays a scale, slide and fade entry animation when the presenter asks
 * for one. Detaching can instead play an exit animation and perform the real detach only after it
 * finishes. A mode switch made while the content is not yet a MotionLayout is stored and applied
 * on the next attach.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat.ChatRoomChatModeMemberHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.member.chat.ChatRoomMemberHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberContract
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberModel
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberPresenter
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState
import com.pelnoren.party.R

/**
 * 麦位模式的成员区控制，支持普通模式与游戏盒模式切换
 */
abstract class AbsChatRoomSeatModeMemberAreaHolder :
    BaseMVPFrameHolder<ChatRoomMemberContract.IView, ChatRoomMemberContract.IPresenter, ChatRoomMemberContract.IModel>,
    ChatRoomMemberContract.IView {

    /**
     * Used only to build the model in provideModel.
     */
    private val mConsole: VoiceChatRoomConsole

    /**
     * A single shared instance so it can be removed from an old exit animation before that
     * animation is cancelled; cancelling an AnimatorSet also fires onAnimationEnd, which would
     * otherwise post a detach.
     */
    private val mAnimatorListener = SeatAnimatorListener(this)
    /**
     * Passed to every seat holder. It sends seat clicks to the presenter and resource queries to
     * this class's abstract provide methods.
     */
    private val mMemberHolderListener = SeatMemberHolderListener(this)

    constructor(
        dependencyFragment: Fragment,
        container: ViewGroup?, intent: Intent?,
        console: VoiceChatRoomConsole,
        listener: ChatRoomMemberAreaHolderListener
    ) : super(
        dependencyFragment,
        container,
        intent
    ) {
        mConsole = console
        mListener = listener
    }

    constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?, console: VoiceChatRoomConsole,
                listener: ChatRoomMemberAreaHolderListener) : super(
        dependencyActivity,
        container,
        intent
    ) {
        mConsole = console
        mListener = listener
    }

    /**
     * Shared image options with the default head drawable, for subclasses to use when loading
     * avatars.
     */
    protected val mAvatarDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    private val mListener: ChatRoomMemberAreaHolderListener

    /**
     * Kept across onCreateView calls, so the area reuses the layout it already inflated instead of
     * inflating a new one.
     */
    private var mRootView: View? = null
    private var mStartAnimSet: AnimatorSet? = null
    private var mEndAnimSet: AnimatorSet? = null

    /**
     * Created by the subclass for each onCreateView. Seat number n maps to index n - 1, and
     * queries for numbers outside the array find nothing.
     */
    private var mMemberHolders: Array<ChatRoomChatModeMemberHolder?>? = null

    abstract fun provideLayoutResId(): Int
    abstract fun initMemberHolders(view: View, listener: ChatRoomMemberHolderListener?): Array<ChatRoomChatModeMemberHolder?>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        var rootView: View? = mRootView
        if (rootView == null) {
            // The parent is passed only for layout params; the base holder attaches the returned
            // view itself.
            rootView = inflater.inflate(provideLayoutResId(), container, false)
        } else {
            // 复用已有布局前先从旧父布局中移除
            val parent: ViewParent? = rootView.parent
            // A view that still has a parent cannot be added to another ViewGroup, so a reused
            // root is removed from its old one first.
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        }
        if (rootView == null) {
            // Fallback so the method still returns a view and the holders can be built on it.
            rootView = View(container.context)
        }

        mRootView = rootView

        // Runs even when the root is reused, so the seat holders are rebuilt against the same
        // views on every call.
        mMemberHolders = initMemberHolders(rootView, mMemberHolderListener)
        return rootView
    }

    override fun onViewCreated() {
    }

    override fun providePresenter() = ChatRoomMemberPresenter(mListener)

    override fun provideModel() = ChatRoomMemberModel(mConsole)

    /**
     * 入场动画
     */
    override fun attach() {
        super.attach()
        // Set by a mode switch that happened while the content was not a MotionLayout: 0 for
        // normal mode, 1 for game box mode.
        val pendingTargetProgress = mPendingAttachMotionProgress?.toFloat()

        if (pendingTargetProgress != null) {
            val view = contentView
            if (view is MotionLayout) {
                view.progress = pendingTargetProgress
            }
        }
        // Cleared so a stored progress is applied only once.
        mPendingAttachMotionProgress = null

        // Stops an exit animation that is still running, so its end cannot detach this area after
        // it has attached again.
        mEndAnimSet?.removeListener(mAnimatorListener)
        mEndAnimSet?.cancel()
        mEndAnimSet = null

        //判断是否需要做动画
        if (mPresenter.isShowAnime()) {
            // Hidden first, so the view does not show at full opacity before the entry animation
            // starts.
            mRootView?.alpha = 0f
            animateIn()
        } else {
            // Undoes any scale, slide or fade left behind by an earlier exit animation, such as
            // alpha 0, scale 0.6 and translationY 1000.
            mRootView?.alpha = 1f
            mRootView?.scaleX = 1f
            mRootView?.scaleY = 1f
            mRootView?.translationY = 0f
        }
        mPresenter.hideShowAnime()
    }

    /**
     * 出场动画
     */
    override fun detach() {
        // When the presenter reports no show animation, the exit animation runs and the base
        // detach happens only after it ends. Otherwise the area detaches right away.
        if (!mPresenter.isShowAnime()) {
            animateOut()
        } else {
            super.detach()
        }
    }

    override fun onReceiveSingerDuelGameStageChanged(waiting: Boolean) {}

    override fun onReceiveSharkBiteGameStageChanged(waiting: Boolean) {}

    /**
     * Null means no mode switch is waiting to be applied.
     */
    private var mPendingAttachMotionProgress: Float? = null

    /**
     * Normal mode is MotionLayout progress 0, the start state. On the first call the progress is
     * set directly; later calls jump to the game box state and then animate back over 500 ms.
     */
    final override fun switchToChatNormalMode(isInitial: Boolean) {
        val view = contentView
        if (view is MotionLayout) {
            if (isInitial) {
                view.progress = 0f
            } else {
                view.jumpToState(com.mc.mediakit.R.id.end)
                view.transitionToState(com.mc.mediakit.R.id.start, 500)
            }
            mPendingAttachMotionProgress = null
        } else {
            // The content is not a MotionLayout yet, so attach applies this progress later.
            mPendingAttachMotionProgress = 0f
        }
    }

    /**
     * Game box mode is progress 1, the end state, with the same initial and animated paths as
     * normal mode but in the other direction.
     */
    final override fun switchToChatGameBoxMode(isInitial: Boolean) {
        val view = contentView
        if (view is MotionLayout) {
            if (isInitial) {
                view.progress = 1f
            } else {
                view.jumpToState(com.mc.mediakit.R.id.start)
                view.transitionToState(com.mc.mediakit.R.id.end, 500)
            }
            mPendingAttachMotionProgress = null
        } else {
            mPendingAttachMotionProgress = 1f
        }
    }

    /**
     * 开始动画
     */
    private fun animateIn() {
        // Returns without starting anything if no view has been created yet.
        val rootView = this.mRootView ?: return

        // Stops an entry animation that is already running so two sets do not animate the same
        // properties.
        mStartAnimSet?.cancel()

        mStartAnimSet = AnimatorSet().also { set ->
            val scaleAndTransYAnim = ObjectAnimator.ofPropertyValuesHolder(
                rootView,
                PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1f),
                PropertyValuesHolder.ofFloat("translationY", 1000f, 0f)
            ).apply {
                duration = 400L
                interpolator = LinearInterpolator()
            }

            // Opacity rises only to 0.25 during the 400 ms scale and slide, then alpha2 takes it
            // from 0.25 to 1 over 100 ms. The whole entry therefore lasts 500 ms.
            val alpha1 = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 0.25f)
            val alpha2 = ObjectAnimator.ofFloat(rootView, "alpha", 0.25f, 1f)
            alpha1.duration = 400L
            alpha2.duration = 100L


            set.play(scaleAndTransYAnim).with(alpha1).before(alpha2)

            // Tells the area listener when the whole set ends, after alpha2 finishes.
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mListener.onAnimEnd()
                }
            })

        }.apply { start() }
    }

    /**
     * 结束动画
     */
    private fun animateOut() {
        // With no root view there is no animation, and detach does not reach the base class.
        val rootView = this.mRootView ?: return

        mEndAnimSet?.removeListener(mAnimatorListener)
        mEndAnimSet?.cancel()

        mEndAnimSet = AnimatorSet().also { set ->
            val anim = ObjectAnimator.ofPropertyValuesHolder(
                rootView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.6f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.6f),
                PropertyValuesHolder.ofFloat("translationY", 0f, 1000f)
            ).apply {
                // The scale from 1 to 0.6 and the 1000 px drop both take 400 ms, while the fade to
                // 0 below takes only 120 ms. The view is already invisible for most of its slide.
                duration = 400L
                interpolator = LinearInterpolator()
            }
            val alpha = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f)
            alpha.duration = 120L

            set.play(anim).with(alpha)
            // The set ends after 400 ms, and this listener then posts the real detach.
            set.addListener(mAnimatorListener)
        }.apply { start() }
    }

    /**
     * 麦位资源由子类定制，
     * 区分麦位是否 显示文字、显示背景图片、显示等待状态
     */
    abstract fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence
    /**
     * Background resource for a seat's number label, based on seat index and owner or admin role.
     */
    abstract fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int
    /**
     * Image shown on an empty seat, which can differ when the seat is locked.
     */
    abstract fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int

    /**
     * Border color drawn around an occupied seat.
     */
    abstract fun provideSeatMemberBorderColor(seatIndex: Int): Int

    /**
     * Loops over min(members.size, holders.size) seats. When seatChangeReason is given, it must
     * have an entry for each of those seats because it is indexed without a bounds check.
     */
    override fun onReceivedMemberListChanged(
        members: Array<VoiceChatRoomMemberEntity?>,
        @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?,
        lockSeats: List<Int>,
        playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
        gameMemberStateArray: Array<VoiceChatRoomMemberState>?
    ) {

        val seatCount = members.count()
        val holders = mMemberHolders ?: return
        for (i in 0 until seatCount) {
            // Members beyond the number of seat holders are ignored.
            if (i >= holders.size) break
            var fromReq = false
            // Reasons 2 and 3 both mark the change as coming from a request, and the seat holder
            // receives this as fromReq.
            if (seatChangeReason != null && seatChangeReason[i] == 2) {
                fromReq = true
            }
            if (seatChangeReason != null && seatChangeReason[i] == 3) {
                fromReq = true
            }
            val entity = members[i]
            val holder = holders.getOrNull(i)
            // lockSeats holds 1-based seat numbers, so index 0 is locked when the list contains 1.
            holder?.bind(entity, fromReq, lockSeats.contains(i + 1))
        }
    }

    /**
     * seatNo is 1-based. It returns true only when a holder exists for it, after that holder has
     * written into location.
     */
    override fun onReceivedRequestSeatLocation(seatNo: Int, location: IntArray): Boolean {
        mMemberHolders?.getOrNull(seatNo - 1)?.let {
            it.findSeatLocation(location)
            return true
        }
        return false
    }

    /**
     * Returns null when no holder exists for that 1-based seat number.
     */
    override fun onReceivedRequestAvatarViewSize(seatNo: Int): IntArray? {
        mMemberHolders?.getOrNull(seatNo - 1)?.let {
            return it.getAvatarViewSize()
        }
        return null
    }

    /**
     * Fills rectF from the matching seat holder and returns true, or returns false when seatNo has
     * no holder.
     */
    override fun onReceivedRequestSeatAvatarRectF(seatNo: Int, rectF: RectF): Boolean {
        mMemberHolders?.getOrNull(seatNo - 1)?.let {
            it.findSeatRectF(rectF)
            return true
        }
        return false
    }

    /**
     * Only onAnimationEnd does anything. It runs when the exit animation finishes, or when it is
     * cancelled while still attached to that set.
     */
    private inner class SeatAnimatorListener(private val holder: AbsChatRoomSeatModeMemberAreaHolder) :
        Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // 延后到下一帧再执行真正的 detach
            mRootView?.post {
                holder.superDetach()
            }

        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Calls the base detach directly, skipping this class's override, so the end of the exit
     * animation cannot start another exit animation.
     */
    internal fun superDetach() {
        super.detach()
    }

    /**
     * Routes calls from the seat holders back into this area.
     */
    private inner class SeatMemberHolderListener(private val holder: AbsChatRoomSeatModeMemberAreaHolder) :
        ChatRoomMemberHolderListener {

        override fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
            // Seat clicks go to the presenter, together with the clicked member, which can be
            // null, and the seat's lock flag.
            mPresenter.processSeatClicked(seatIndex, member, lockSeat)
        }

        /**
         * Passes the call through unchanged to the subclass's implementation.
         */
        override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence {
            return holder.provideSeatNoDisplayText(seatIndex, isOwner, isAdmin)
        }

        override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
            return holder.provideSeatNoDisplayBgRes(seatIndex, isOwner, isAdmin)
        }

        override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
            return holder.provideSeatEmptyWaitingRes(seatIndex, lockSeat)
        }

        override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
            return holder.provideSeatMemberBorderColor(seatIndex)
        }


    }


}
