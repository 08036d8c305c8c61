/*
 * Abstract MVP holder for a voice-chat room's seat area. It inflates one root layout and keeps it
 * for reuse, gets the per-seat holders from the subclass, and forwards presenter events to those
 * holders: member lists, game-stage changes and seat geometry queries. Attach and detach may play
 * a slide, scale and fade animation; when detach animates, the real detach waits until the
 * out-animation ends. Mode switches drive a MotionLayout's progress, or store the target progress
 * until the next attach if the content view is not a MotionLayout yet.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage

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
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberContract
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberModel
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberPresenter
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState
import com.pelnoren.party.R

abstract class AbsChatRoomChatFragmentMemberAreaHolder : BaseMVPFrameHolder<ChatRoomMemberContract.IView,
        ChatRoomMemberContract.IPresenter,
        ChatRoomMemberContract.IModel>, ChatRoomMemberContract.IView {

    constructor(dependencyFragment: Fragment,
                container: ViewGroup?,
                intent: Intent?,
                console: VoiceChatRoomConsole,
                listener: ChatRoomMemberAreaHolderListener) : super(dependencyFragment, container, intent) {
        // The console and listener are kept only to build the model and presenter in provideModel
        // and providePresenter.
        mConsole = console
        mListener = listener
    }

    constructor(dependencyActivity: FragmentActivity,
                container: ViewGroup?,
                intent: Intent?,
                console: VoiceChatRoomConsole,
                listener: ChatRoomMemberAreaHolderListener) : super(dependencyActivity, container, intent) {
        mConsole = console
        mListener = listener
    }

    /**
     * Shared with subclasses so seat avatars load with the default head drawable as placeholder.
     */
    protected val mAvatarDisplayOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    /**
     * Cached so a later onCreateView reuses the same view tree instead of inflating again.
     */
    private var mRootView : View? = null
    /**
     * Indexed from 0 by seat, while seat numbers from the presenter start at 1, so seat N maps to
     * index N - 1; entries may be null and are skipped everywhere.
     */
    private var mMemberHolders : Array<ChatRoomChatFragmentMemberHolder?>? = null

    /**
     * MotionLayout progress requested while the content view was not a MotionLayout; attach
     * applies it once and then clears it.
     */
    private var mPendingAttachMotionProgress : Float? = null

    /**
     * Starts as true and is overwritten on every singer duel stage event, even when the subclass
     * does not push it to the seats.
     */
    protected var mGameProcessWaiting : Boolean = true

    private val mConsole: VoiceChatRoomConsole
    private val mListener: ChatRoomMemberAreaHolderListener

    override fun providePresenter(): ChatRoomMemberPresenter {
        return ChatRoomMemberPresenter(mListener)
    }

    override fun provideModel(): ChatRoomMemberModel {
        return ChatRoomMemberModel(mConsole)
    }

    /**
     * The cached root is removed from its old parent first, because a view with a parent cannot be
     * added to another container. If inflation yields null, an empty View takes its place so a
     * non-null view is always returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        var view = mRootView
        if (view == null) {
            view = inflater.inflate(provideLayoutResId(), container, false)
        }else{
            val viewParent = view.parent
            if (viewParent is ViewGroup){
                viewParent.removeView(view)
            }
        }
        if (view == null){
            view = View(container.getContext())
        }
        mRootView = view
        // Seat holders are rebuilt on every call, including when the root view is reused.
        mMemberHolders = initMemberHolders(view, mMemberHolderListener)
        return view
    }

    override fun onViewCreated() {

    }

    override fun attach() {
        super.attach()
        // Applies a mode switch that arrived before the content view existed as a MotionLayout.
        if (mPendingAttachMotionProgress != null){
            val progress = mPendingAttachMotionProgress!!
            val contentView = contentView
            if (contentView is MotionLayout){
                contentView.progress = progress
            }
        }
        mPendingAttachMotionProgress = null

        // The listener is removed before cancel because cancelling an Animator also fires
        // onAnimationEnd, which would otherwise post a detach just after this re-attach.
        mEndAnimSet?.removeListener(mAnimatorListener)
        mEndAnimSet?.cancel()
        mEndAnimSet = null

        // With an entry animation the root starts fully transparent; otherwise any scale, offset
        // or fade left by an earlier out-animation is reset.
        if (mPresenter.isShowAnime()){
            mRootView?.alpha = 0f
            animateIn()
        }else{
            mRootView?.alpha = 1f
            mRootView?.scaleX = 1f
            mRootView?.scaleY = 1f
            mRootView?.translationY = 0f
        }
        mPresenter.hideShowAnime()
    }

    override fun detach() {
        // Only the no-animation case plays the out-animation, and super.detach then runs from
        // mAnimatorListener once it ends.
        if (!mPresenter.isShowAnime()){
            animateOut()
        }else{
            super.detach()
        }
    }

    /**
     * isInitial snaps straight to the end state. Otherwise the layout jumps to the start state and
     * then transitions to the end over 500 ms, so the full transition always plays even if an
     * earlier one stopped midway.
     */
    final override fun switchToChatGameBoxMode(isInitial: Boolean) {
        val contentView = contentView
        if (contentView is MotionLayout){
            if (isInitial){
                contentView.progress = 1f
            }else{
                contentView.jumpToState(com.mc.mediakit.R.id.start)
                contentView.transitionToState(com.mc.mediakit.R.id.end, 500)
            }
            mPendingAttachMotionProgress = null
        }else{
            // The content view cannot take a progress yet, so 1f is held until attach.
            mPendingAttachMotionProgress = 1f
        }
    }

    final override fun switchToChatNormalMode(isInitial: Boolean) {
        val contentView = contentView
        if (contentView is MotionLayout){
            if (isInitial){
                contentView.progress = 0f
            }else{
                // Mirror of switchToChatGameBoxMode: it jumps to the end state, then animates back
                // to start over 500 ms.
                contentView.jumpToState(com.mc.mediakit.R.id.end)
                contentView.transitionToState(com.mc.mediakit.R.id.start, 500)
            }
            mPendingAttachMotionProgress = null
        }else{
            mPendingAttachMotionProgress = 0f
        }
    }

    override fun onReceiveSingerDuelGameStageChanged(waiting: Boolean) {
        mGameProcessWaiting = waiting
        // Seats receive the stage only when the subclass opts in through
        // provideSupportGameStageStatus.
        if (provideSupportGameStageStatus()){
            mMemberHolders?.forEach {
                it?.apply {
                    updateGameProcess(mGameProcessWaiting, true, true)
                }
            }
        }
    }

    /**
     * A holder whose refreshSelfSeatVisible returns true counts as hidden; null holders count as
     * visible. Example: 8 holders with 2 returning true gives visibleCount 6, so seatHidden is
     * true and subclasses get remainCount 6. When every seat shows again, the callback still fires
     * once more because mSeatHidden is still true, now with remainCount 8.
     */
    override fun onReceiveSharkBiteGameStageChanged(waiting: Boolean) {
        if (supportHideSeat()){
            val memberHolders = mMemberHolders ?: return
            var visibleCount = memberHolders.size
            memberHolders.forEach {
                if (it?.refreshSelfSeatVisible(waiting) == true){
                    visibleCount--
                }
            }
            // Subclasses are notified when a seat is hidden or when hidden seats become visible again.
            val seatHidden = visibleCount < memberHolders.size
            if (seatHidden || mSeatHidden){
                onSeatHiddenStateChanged(memberHolders, visibleCount)
            }
            mSeatHidden = seatHidden
        }
    }

    /**
     * Hidden state from the previous shark bite event, used to send one extra notification when
     * seats reappear.
     */
    private var mSeatHidden : Boolean = false

    /**
     * When false, onReceiveSharkBiteGameStageChanged does nothing at all.
     */
    protected open fun supportHideSeat() : Boolean {
        return false
    }

    protected open fun onSeatHiddenStateChanged(holders: Array<ChatRoomChatFragmentMemberHolder?>, remainCount: Int){

    }

    /**
     * The returned array's size is the number of seats this holder can bind; members beyond it are
     * ignored.
     */
    abstract fun initMemberHolders(rootView : View, listener: ChatRoomChatFragmentHolderListener?) : Array<ChatRoomChatFragmentMemberHolder?>

    abstract fun provideLayoutResId() : Int

    abstract fun provideSeatMode() : VoiceChatRoomConfig.VoiceChatRoomSeatMode

    open fun provideSupportVoiceMode() : Boolean {
        return false
    }

    open fun provideSupportGameStageStatus() : Boolean {
        return false
    }

    fun getMemberHolders(): Array<ChatRoomChatFragmentMemberHolder?>? = mMemberHolders

    /**
     * Bridge handed to every seat holder. Clicks go to the presenter, and each display query calls
     * the matching overridable method of this class, so subclasses style each seat by its index.
     */
    private val mMemberHolderListener = object : ChatRoomChatFragmentHolderListener {

        override fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
            mPresenter.processSeatClicked(seatIndex, member, lockSeat)
        }

        override fun provideSeatNoDisplayText(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): CharSequence? {
            return this@AbsChatRoomChatFragmentMemberAreaHolder.provideSeatNoDisplayText(seatIndex, isOwner, isAdmin)
        }

        override fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean): Int {
            return this@AbsChatRoomChatFragmentMemberAreaHolder.provideSeatNoDisplayBgRes(seatIndex, isOwner, isAdmin)
        }

        override fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean): Int {
            return this@AbsChatRoomChatFragmentMemberAreaHolder.provideSeatEmptyWaitingRes(seatIndex, lockSeat)
        }

        override fun provideSeatMemberBorderColor(seatIndex: Int): Int {
            return this@AbsChatRoomChatFragmentMemberAreaHolder.provideSeatMemberBorderColor(seatIndex)
        }

        override fun provideSupportVoiceMode(): Boolean {
            return this@AbsChatRoomChatFragmentMemberAreaHolder.provideSupportVoiceMode()
        }

        override fun provideSupportGameStageStatus(): Boolean {
            return this@AbsChatRoomChatFragmentMemberAreaHolder.provideSupportGameStageStatus()
        }
    }

    abstract fun provideSeatNoDisplayText(seatIndex : Int, isOwner : Boolean, isAdmin: Boolean) : CharSequence?

    abstract fun provideSeatMemberBorderColor(seatIndex: Int) : Int

    abstract fun provideSeatNoDisplayBgRes(seatIndex: Int, isOwner: Boolean, isAdmin: Boolean) : Int

    abstract fun provideSeatEmptyWaitingRes(seatIndex: Int, lockSeat: Boolean) : Int

    private var mStartAnimSet : AnimatorSet? = null
    private var mEndAnimSet : AnimatorSet? = null

    /**
     * Scale grows from 0.6 to 1 and translationY falls from 1000 px to 0 over 400 ms, with alpha
     * rising from 0 to 0.25 at the same time. Alpha then goes from 0.25 to 1 in a further 100 ms,
     * so the whole entry takes 500 ms before mListener.onAnimEnd runs.
     */
    private fun animateIn(){
        if (mRootView == null) return
        // Cancelling an earlier entry animation before starting a new one keeps two sets from
        // driving the same properties.
        if (mStartAnimSet != null){
            mStartAnimSet?.cancel()
        }

        mStartAnimSet = AnimatorSet()
        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1f)
        val transYHolder = PropertyValuesHolder.ofFloat("translationY", 1000f, 0f)
        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(mRootView!!, scaleXHolder, scaleYHolder, transYHolder)
        scaleAnimator.duration = 400
        scaleAnimator.interpolator = LinearInterpolator()

        val animator1 = ObjectAnimator.ofFloat(mRootView!!, "alpha", 0f, 0.25f)
        val animator2 = ObjectAnimator.ofFloat(mRootView!!, "alpha", 0.25f, 1f)

        animator1.duration = 400
        animator2.duration = 100
        mStartAnimSet?.play(scaleAnimator)?.with(animator1)?.before(animator2)
        mStartAnimSet?.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mListener.onAnimEnd()
            }
        })
        mStartAnimSet?.start()
    }

    /**
     * Mirrors animateIn without the two-step fade: scale and offset take 400 ms while alpha drops
     * to 0 within 120 ms, so the area turns invisible well before it finishes sliding away.
     */
    private fun animateOut(){
        if (mRootView == null) return
        if (mEndAnimSet != null){
            mEndAnimSet?.removeListener(mAnimatorListener)
            mEndAnimSet?.cancel()
        }

        mEndAnimSet = AnimatorSet()
        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.6f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.6f)
        val transYHolder = PropertyValuesHolder.ofFloat("translationY", 0f, 1000f)
        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(mRootView!!, scaleXHolder, scaleYHolder, transYHolder)
        scaleAnimator.duration = 400
        scaleAnimator.interpolator = LinearInterpolator()

        val animator1 = ObjectAnimator.ofFloat(mRootView!!, "alpha", 1f, 0f)
        animator1.duration = 120
        mEndAnimSet?.play(scaleAnimator)?.with(animator1)
        mEndAnimSet?.addListener(mAnimatorListener)
        mEndAnimSet?.start()
    }

    /**
     * Only animateOut's set uses this listener. Its end callback posts the real detach to the root
     * view's queue so that detach runs after the animator callback returns. If the root view is
     * null, no detach is posted.
     */
    private val mAnimatorListener = object : Animator.AnimatorListener{
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            mRootView?.post {
                super@AbsChatRoomChatFragmentMemberAreaHolder.detach()
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * Only indices below both members.size and the holder count are bound. A non-null
     * seatChangeReason or gameMemberStateArray must be at least as long as members, or indexing
     * throws. A reason of 2 or 3 marks the seat as changed. Locked seats are 1-based, so lockSeats
     * [3] locks holder index 2.
     */
    override fun onReceivedMemberListChanged(members: Array<VoiceChatRoomMemberEntity?>,
                                             @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?,
                                             lockSeats: List<Int>,
                                             playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                                             gameMemberStateArray: Array<VoiceChatRoomMemberState>?) {
        val memberHolders = mMemberHolders
        memberHolders ?: return
        val size = members.size
        for (i in 0 until size){
            if (i < memberHolders.size){
                var seatChanged = false
                if ((seatChangeReason != null && seatChangeReason[i] == 2)
                        || seatChangeReason != null && seatChangeReason[i] == 3){
                    seatChanged = true
                }
                val state = gameMemberStateArray?.get(i)
                memberHolders[i]?.apply {
                    bind(members[i], seatChanged, lockSeats.contains(i + 1), false, playMode, state)
                }
            }
        }
    }

    /**
     * Seat numbers start at 1. Seat 0, a seat out of range or a null holder returns false and
     * leaves location untouched; otherwise the holder fills location and true is returned.
     */
    override fun onReceivedRequestSeatLocation(seatNo: Int, location: IntArray): Boolean {
        mMemberHolders?.getOrNull(seatNo - 1)?.apply {
            findSeatLocation(location)
            return true
        }
        return false
    }

    /**
     * Same lookup as onReceivedRequestSeatLocation; the holder fills rectF with its avatar bounds.
     */
    override fun onReceivedRequestSeatAvatarRectF(seatNo: Int, rectF: RectF): Boolean {
        mMemberHolders?.getOrNull(seatNo - 1)?.apply {
            findAvatarRectF(rectF)
            return true
        }
        return false
    }

    /**
     * Returns null for an unknown seat or a null holder, and otherwise whatever getAvatarViewSize
     * returns.
     */
    override fun onReceivedRequestAvatarViewSize(seatNo: Int): IntArray? {
        mMemberHolders?.getOrNull(seatNo - 1)?.apply {
            return getAvatarViewSize()
        }
        return null
    }

}
