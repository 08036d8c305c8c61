/*
 * Shows one seat of the guess-word room and keeps it in step with the member bound to it, or shows
 * an empty or locked seat when there is none. bind() swaps the member, drops the old member's
 * subscriptions and takes out ten new ones through mBinder; for a null member it resets every view
 * directly. The internal update methods each redraw one part of the seat: avatar and name,
 * pendant, score, seat label, prepared marker, microphone, speaking and blacklist marks.
 * bindingMember, lockSeat and showPreparedStatus are shared state that these methods read, so each
 * must be set before the redraw that uses it. The score roll and the explode text run on animators
 * owned by this holder.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

/**
 * The two URIs are the avatars shown for an empty seat and for a locked seat. The listener may be
 * null, in which case seat clicks are dropped.
 */
class GuessWordGameMemberHolder constructor(
    val seatIndex: Int,
    private val emptyAvatarUri: String?,
    private val lockSeatAvatarUri: String?,
    private val avatarDisplayOptions: DisplayImageOptions?,
    private val speakingView: GuessWordSeatSpeakingView,
    private val pendantAvatarView: PendantAvatarView,
    private val inBlacklistView: ImageView,
    private val seatNoView: TextView,
    private val seatScoreArea: View,
    private val seatScore1View: TextView,
    private val seatScore2View: TextView,
    private val nicknameView: NicknameView,
    private val microphoneStatusView: ImageView,
    private val explodeView: StrokeTextView,
    private val preparedView: ImageView,
    private val seatNumberBackgroundView: View,
    private val listener: GuessWordGameMemberHolderListener?
) {
    /**
     * Set on every bind() call; read when drawing the avatar of an empty seat, and passed on with
     * each click.
     */
    private var lockSeat: Boolean = false
    /**
     * Null means the seat is empty. updateMemberState() and the click listener read it, so bind()
     * assigns it before any redraw.
     */
    private var bindingMember: VoiceChatRoomMemberEntity? = null
    /**
     * One of the two score views is on show; the other waits off-position so the next score can
     * roll in.
     */
    private var mCurrentScoreView: TextView = seatScore1View
    private var mNewestScoreAnimator: AnimatorSet? = null
    /**
     * Clears the reference only if the set that ended is still the newest one, so a late end from
     * an older set keeps the newer one.
     */
    private val mNewestScoreAnimatorListener: Animator.AnimatorListener =
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (mNewestScoreAnimator == animation) {
                    mNewestScoreAnimator = null
                }
            }
        }
    /**
     * The five keyframes are spread evenly over 2500 ms: fade in over the first 625 ms, hold until
     * 1875 ms, then fade out over the last 625 ms.
     */
    private var mExplodeAnimator: Animator =
        ObjectAnimator.ofFloat(explodeView, "alpha", 0f, 1f, 1f, 1f, 0f)
    /**
     * Cached flag so updateMongoliaTextShadowLayer() only touches the view when the wanted state
     * changes.
     */
    private var isShowingMongoliaTextShadowLayer = false
    private val mBinder = Binder(this)
    /**
     * Subscriptions taken out for the current member; unsubscribe() releases and drains them.
     */
    private val mSubscriptions = LinkedBlockingQueue<DataBindingSubscription?>()
    /**
     * Controls both the prepared marker and whether the reconnecting overlay gets a text shadow.
     */
    private var showPreparedStatus = false

    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        public override fun onBaseClick(v: View?) {
            // Sends the current member, or null for an empty seat, with the lock flag so the
            // receiver can tell empty from locked.
            listener?.onSeatClicked(seatIndex, bindingMember, lockSeat)
        }
    }

    private val dp1: Int = DipPxConversion.dip2px(1f)
    private val dp2: Int = DipPxConversion.dip2px(2f)

    init {
        mExplodeAnimator.duration = 2500
        pendantAvatarView.bringMongoliaTextToFront()
        pendantAvatarView.setOnClickListener(mClickListener)
    }

    fun provideAvatarViewLocation(): ViewLocationProvider {
        return ViewLocationProvider(pendantAvatarView)
    }

    // 座位view在布局中的底部y轴
    fun provideBottomYInLayout(): Int {
        // The 36dp is a fixed offset below the avatar's bottom, measured in its parent's
        // coordinates.
        return pendantAvatarView.bottom + DipPxConversion.dip2px(36f)
    }

    fun updateShowPreparedStatus(
        show: Boolean) {
        // Acts only on a change. The shadow rule matches updateMemberState(): shown only for a
        // member whose state is not 1 while prepared status is hidden.
        if (this.showPreparedStatus != show) {
            this.showPreparedStatus = show
            val bindingMember = this.bindingMember
            if (bindingMember != null) {
                updateOwnerStatus(bindingMember.isOwner, bindingMember.isPrepared, bindingMember.isAdmin)
                updateMongoliaTextShadowLayer(
                    bindingMember.state != 1 && !show)
            } else {
                updateOwnerStatus(false, false, false)
                updateMongoliaTextShadowLayer(false)
            }
        }
    }

    fun bind(
        member: VoiceChatRoomMemberEntity?,
        @VoiceChatRoomSeatChangeReason seatChangeReason: Int?,
        lock: Boolean
    ) {
        lockSeat = lock
        // A member equal to the bound one keeps its subscriptions. Null followed by null still
        // redraws the empty seat, so a change in the lock flag reaches the avatar.
        if (bindingMember == null || bindingMember != member) {
            // The old subscriptions are released first, so the previous member can no longer
            // redraw this seat.
            unsubscribe()
            bindingMember = member
            if (member == null) {
                updateBaseInformation(null)
                updatePendant(null)
                seatScoreArea.visibility = View.INVISIBLE
                // The arguments are ignored; this only reruns updateMemberState(), which now sees
                // the null member.
                updateOfflineStatus(1, false)
                updateOwnerStatus(false, false, false)
                updateSpeakingStatus(false)
                updateBlacklistStatus(false)
                microphoneStatusView.visibility = View.GONE
            } else {
                // Each call adds one subscription for one key. Keys 1 to 9 and 11 are used, and
                // unsubscribe() releases them all together.
                mSubscriptions.offer(
                    member.bind(1, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(2, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(3, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(4, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(5, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(6, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(7, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(8, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(9, mBinder,
                        true))
                mSubscriptions.offer(
                    member.bind(11, mBinder,
                        true))
            }
        }
    }

    internal fun updateBaseInformation(user: BaseUserEntity?) {
        if (user == null) {
            // With no user, the lock flag picks the placeholder avatar.
            if (lockSeat) {
                pendantAvatarView.displayAvatar(lockSeatAvatarUri)
            } else {
                pendantAvatarView.displayAvatar(emptyAvatarUri)
            }
            nicknameView.setNickname(null)
            nicknameView.visibility = View.GONE
            // The overlay is driven by bindingMember, not by the user passed in.
            updateMemberState()
            updateOwnerStatus(false, false, false)
            speakingView.visibility = View.INVISIBLE
        } else {
            pendantAvatarView.displayAvatarByCustomOptions(user.portrait, avatarDisplayOptions)
            nicknameView.setNickname(user)
            nicknameView.visibility = View.VISIBLE
            updateMemberState()
            speakingView.visibility = View.VISIBLE
        }
    }

    internal fun updatePendant(pendantUrl: String?) {
        pendantAvatarView.displayPendant(pendantUrl)
    }

    /**
     * With offset 0 the score is placed without animation. Any other offset rolls the old number
     * out and the new one in, and a negative offset also flashes the offset text.
     */
    internal fun updateScore(score: Int, offset: Int) {
        seatScoreArea.visibility = View.VISIBLE
        // Stops a roll still running, so two sets never animate translationY at once. Its end
        // callback clears the reference.
        mNewestScoreAnimator?.cancel()
        // Before layout the height is 0 and the roll distance would be 0, so the call is repeated
        // after the next layout pass.
        if (seatScore1View.height <= 0) {
            // Retry once the score view has been laid out and has a height
            seatScore1View.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    seatScore1View.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    updateScore(score, offset)
                }
            })
        } else if (offset == 0) {
            seatScore1View.translationY = 0f
            // Parks the second view one height above, out of place.
            seatScore2View.translationY = -seatScore2View.height.toFloat()
            mCurrentScoreView = seatScore1View
            mCurrentScoreView.text = score.toString()
        } else {
            val currentView = mCurrentScoreView
            val nextView: TextView
            if (currentView == seatScore1View) {
                nextView = seatScore2View
                nextView.text = score.toString()
            } else {
                nextView = seatScore1View
                nextView.text = score.toString()
            }
            // With a height of 40px, the current view moves from 0 to -40 while the next one moves
            // from 40 to 0, both over 500 ms.
            val currentAnimator = ObjectAnimator.ofFloat(currentView, "translationY", 0f, -currentView.height.toFloat())
            currentAnimator.duration = 500
            val nextAnimator = ObjectAnimator.ofFloat(nextView, "translationY", nextView.height.toFloat(), 0f)
            nextAnimator.duration = 500
            val set = AnimatorSet()
            set.playTogether(currentAnimator, nextAnimator)
            set.addListener(mNewestScoreAnimatorListener)
            set.start()
            mNewestScoreAnimator = set
            // Switched right away, so a call made during the roll starts from the new view.
            mCurrentScoreView = nextView
            if (offset < 0) {
                // For example, an offset of -3 shows "-3" for the 2500 ms fade cycle; positive
                // offsets show nothing.
                explodeView.text = offset.toString()
                mExplodeAnimator.start()
            }
        }
    }

    /**
     * Both parameters are ignored; the state comes from bindingMember.
     */
    internal fun updateOfflineStatus(@GuessWordMemberState state: Int, isActor: Boolean) {
        updateMemberState()
    }

    internal fun updateOwnerStatus(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        updateMicText(isOwner, isAdmin)
        // The marker needs both the member's prepared flag and showPreparedStatus.
        if (isPrepared && showPreparedStatus) {
            preparedView.visibility = View.VISIBLE
        } else {
            preparedView.visibility = View.GONE
        }
    }

    /**
     * Owner wins over admin, and admin over the seat number. The number is one-based, so seat
     * index 0 shows "1".
     */
    internal fun updateMicText(isOwner: Boolean, isAdmin: Boolean) {
        if (isOwner) {
            seatNoView.setText(R.string.guess_word_room_owner)
            seatNumberBackgroundView.background =
                ContextCompat.getDrawable(seatNoView.context, R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp)
        } else if (isAdmin) {
            seatNoView.setText(R.string.room_chat_admin)
            seatNumberBackgroundView.background =
                ContextCompat.getDrawable(seatNoView.context, R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp)
        } else {
            seatNoView.text = (seatIndex + 1).toString()
            seatNumberBackgroundView.background =
                ContextCompat.getDrawable(seatNoView.context, R.drawable.shape_solid_white_10_stroke_none_radius_9dp)
        }
    }

    internal fun updateSpeakingStatus(isSpeaking: Boolean) {
        speakingView.setIsSpeaking(isSpeaking)
    }

    internal fun updateBlacklistStatus(isInBlacklist: Boolean) {
        inBlacklistView.visibility = if (isInBlacklist) View.VISIBLE else View.GONE
    }

    internal fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean) {
        if (isForbidden || isClosed) {
            microphoneStatusView.setImageResource(R.drawable.public_icn_micoff_white_36)
            val drawable = microphoneStatusView.drawable
            // mutate() keeps the alpha change off other users of the same drawable. 127 is about
            // half opacity.
            drawable.mutate()
            drawable.alpha = 127
        } else {
            microphoneStatusView.setImageResource(R.drawable.public_icn_micon_white_36)
            microphoneStatusView.drawable.alpha = 255
        }
        // Shown in both branches; only binding a null member hides it again.
        microphoneStatusView.visibility = View.VISIBLE
    }

    /**
     * There are four cases in order: empty seat, state other than 1 (half alpha with reconnecting
     * text), actor (acting text with a stroke), and plain. Because state is checked first, an
     * actor whose state is not 1 shows reconnecting.
     */
    private fun updateMemberState() {
        if (bindingMember == null) {
            pendantAvatarView.setAvatarAndPendantAlpha(1f)
            pendantAvatarView.setMongoliaTextStroke(0, 0)
            updateMongoliaTextShadowLayer(false)
            pendantAvatarView.hideAllMongolia()
            pendantAvatarView.setMinStrokeWidth(dp1.toFloat())
            pendantAvatarView.setStrokeColor(ContextCompat.getColor(pendantAvatarView.context, R.color.transparent))
        } else if (bindingMember!!.state != 1) {
            val pendantAvatarView = pendantAvatarView
            pendantAvatarView.setAvatarAndPendantAlpha(0.5f)
            pendantAvatarView.setMongoliaText(R.string.guess_word_room_member_reconnecting)
            pendantAvatarView.setMongoliaTextStroke(0, 0)
            updateMongoliaTextShadowLayer(!showPreparedStatus)
            pendantAvatarView.showTextMongolia()
            pendantAvatarView.setMinStrokeWidth(dp1.toFloat())
            pendantAvatarView.setStrokeColor(ContextCompat.getColor(pendantAvatarView.context, R.color.white))
        } else if (bindingMember!!.isActor) {
            val pendantAvatarView = pendantAvatarView
            pendantAvatarView.setAvatarAndPendantAlpha(1f)
            pendantAvatarView.setMongoliaText(R.string.guess_word_room_member_acting)
            pendantAvatarView.setMongoliaTextStroke(dp2,
                ContextCompat.getColor(pendantAvatarView.context, R.color.color_294ec7))
            updateMongoliaTextShadowLayer(false)
            pendantAvatarView.showTextMongolia()
            pendantAvatarView.setMinStrokeWidth(dp1.toFloat())
            pendantAvatarView.setStrokeColor(ContextCompat.getColor(pendantAvatarView.context, R.color.white))
        } else {
            val pendantAvatarView = pendantAvatarView
            pendantAvatarView.setAvatarAndPendantAlpha(1f)
            pendantAvatarView.setMongoliaTextStroke(0, 0)
            updateMongoliaTextShadowLayer(false)
            pendantAvatarView.hideAllMongolia()
            pendantAvatarView.setMinStrokeWidth(dp1.toFloat())
            pendantAvatarView.setStrokeColor(ContextCompat.getColor(pendantAvatarView.context, R.color.white))
        }
    }

    private fun updateMongoliaTextShadowLayer(show: Boolean) {
        if (isShowingMongoliaTextShadowLayer != show) {
            isShowingMongoliaTextShadowLayer = show
            if (show) {
                val pendantAvatarView = pendantAvatarView
                // Passes dp2, 0 and dp1 with a 70% black colour; all zeros clear the shadow.
                pendantAvatarView.setMongoliaShadowLayer(dp2.toFloat(), 0f, dp1.toFloat(),
                    ContextCompat.getColor(pendantAvatarView.context, R.color.yc_black_70))
            } else {
                pendantAvatarView.setMongoliaShadowLayer(0f, 0f, 0f, 0)
            }
        }
    }

    private fun unsubscribe() {
        val iterator = mSubscriptions.iterator()
        while (iterator.hasNext()) {
            val subscription = iterator.next()
            subscription?.unbind()
            // Removing through the iterator drains the queue, so later rebinds start empty.
            iterator.remove()
        }
    }

    /**
     * Writes the screen centre of the pendant view into location. At (100, 200) with a size of
     * 80x80, the result is (140, 240).
     */
    fun findSeatLocation(location: IntArray) {
        pendantAvatarView.getLocationOnScreen(location)
        location[0] += pendantAvatarView.width / 2
        location[1] += pendantAvatarView.height / 2
    }

    /**
     * Uses the inner avatar view rather than the pendant frame, in screen coordinates.
     */
    fun findSeatRectF(rectF: RectF) {
        val avatarView = pendantAvatarView.avatarView
        val avatarPosition = IntArray(2)
        avatarView.getLocationOnScreen(avatarPosition)
        rectF.left = avatarPosition[0].toFloat()
        rectF.right = rectF.left + avatarView.width
        rectF.top = avatarPosition[1].toFloat()
        rectF.bottom = rectF.top + avatarView.height
    }

    /**
     * Gives measured sizes, which are 0 until the view has been measured.
     */
    fun getAvatarViewSize(): IntArray {
        val avatarView = pendantAvatarView.avatarView
        val avatarSize = IntArray(2)
        avatarSize[0] = avatarView.measuredWidth
        avatarSize[1] = avatarView.measuredHeight
        return avatarSize
    }
}
