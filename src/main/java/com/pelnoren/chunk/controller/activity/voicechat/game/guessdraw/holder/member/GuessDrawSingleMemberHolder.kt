/*
 * Drives one seat of the guess-and-draw voice room. It shows who sits in the seat, their mic
 * state, their owner, admin or ready badge, their game role tag and the tips for each phase, and
 * it runs the seat's show, hide and scale animations. Two bind overloads attach the holder to a
 * room member and to the seat's play state. Each keeps a queue of subscriptions made through
 * mBinder and releases it when a different object is bound. updateRoleAndGameProcess is the third
 * input: it records the step in mGameStep, swaps the submit or vote subscription, and flips
 * mIsGaming, which the ready badge reads.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.RectF
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

/**
 * All views are passed in already inflated, and the holder only changes their state. seatIndex is
 * zero-based: updateSeatMic shows seatIndex + 1, and click callbacks pass it back to the listener
 * unchanged.
 */
class GuessDrawSingleMemberHolder constructor(
        val seatIndex: Int,
        private val mAvatarDisplayOptions: DisplayImageOptions?,
        private val guessDrawMemberHolderSeatBgAll: View,
        private val guessDrawGamingHolderSeatBg: View,
        private val mGuessDrawMemberHolderClSeatRoot: ConstraintLayout,
        private val mGuessDrawMemberHolderSeatSpeak: GuessWordSeatSpeakingView,
        private val mGuessDrawMemberHolderSeatAvatar: PendantAvatarView,
        private val mGuessDrawMemberHolderSeatAvatarWaiting: ImageView,
        private val guessDrawMemberHolderSeatTips: LinearLayout,
        private val guessDrawMemberHolderTvSeatTips: BaseTextView,
        private val guessDrawMemberHolderSeatInBlacklist: ImageView,
        private val mGuessDrawMemberHolderSeatPrepared: ImageView,
        private val mGuessDrawMemberHolderSeatNickname: NicknameView,
        private val mGuessDrawMemberHolderSeatLeaveTag: BaseTextView,
        private val mGuessDrawMemberHolderSeatMic: BaseTextView,
        private val mGuessDrawMemberHolderSeatDrawTag: BaseTextView,
        private val mGuessDrawMemberHolderFlSeatDraw: FrameLayout,
        private val mListener: GuessDrawSingleMemberHolderListener?
) {

    /**
     * Both sizes are converted to pixels once: dp1_5 is the minimum avatar stroke width and dp12
     * is the side of the mic icon.
     */
    private val dp1_5 = DipPxConversion.dip2px(1.5f)
    private val dp12 = DipPxConversion.dip2px(12f)

    /**
     * This is the member currently shown. It is null for an empty seat, and bind and
     * updateMemberState compare against it.
     */
    private var bindingMember: VoiceChatRoomMemberEntity? = null
    /**
     * This is the play state currently bound. updateMemberState reads its isGiveUpVote, and the
     * step handling binds it to the submit or vote field.
     */
    private var bindingSeatPlayState: GuessDrawPlayersEntity? = null
    /**
     * The lock flag is refreshed on every member bind. It picks the lock or sofa icon for an empty
     * seat and is passed to the seat click callback.
     */
    private var lockSeat: Boolean = false
    private val mBinder = Binder(this)
    /**
     * This is true while the game step is anything other than 1. The ready badge is hidden while
     * it is true.
     */
    private var mIsGaming = false
    /**
     * Holds the subscriptions from the member bind so unsubscribeMember can unbind each one before
     * another member is attached.
     */
    private val mMemberSubscriptions = LinkedBlockingQueue<DataBindingSubscription?>()
    /**
     * Holds the three fixed play-state subscriptions. The step-specific ones are kept apart in
     * mWorkSubmitSubscription and mWorkVoteSubscription.
     */
    private val mSeatPlayStateSubscriptions = LinkedBlockingQueue<DataBindingSubscription?>()
    private var colorWhite = ContextCompat.getColor(mGuessDrawMemberHolderClSeatRoot.context, R.color.white)
    private val colorTransparent = ContextCompat.getColor(mGuessDrawMemberHolderClSeatRoot.context, R.color.transparent)
    private var mRole: String? = null
    /**
     * Starts at 1, the step treated as not gaming. bind(seatPlayState) reads it to decide whether
     * to also watch field 8 (step 4) or field 3 (step 5).
     */
    private var mGameStep = 1
    /**
     * Only clicks on the avatar are forwarded. The listener receives the seat index, the current
     * member (null for an empty seat) and the lock flag.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                mGuessDrawMemberHolderSeatAvatar -> mListener?.onSeatClicked(seatIndex, bindingMember, lockSeat)
            }
        }
    }
    /**
     * These three sets are cached and reused. The show and hide sets are cleared when they finish,
     * so a new one is built on the next request.
     */
    private var mShowSeatAnimatorSet: AnimatorSet? = null
    private var mHideSeatAnimatorSet: AnimatorSet? = null
    private var mScaleSeatAnimatorSet: AnimatorSet? = null
    /**
     * These hold the running slide-in and fade-out of the tips view. Each clears itself when it
     * ends, and showWorkTipsAnim uses them to end the opposite animation first.
     */
    private var mWorkTipsShowAnimator: Animator? = null
    private var mWorkTipsHideAnimator: Animator? = null

    init {
        mGuessDrawMemberHolderSeatAvatar.bringMongoliaTextToFront()
        mGuessDrawMemberHolderSeatAvatar.setOnClickListener(mOnBaseClickListener)
        mGuessDrawMemberHolderSeatNickname.setClassificationIconEnabled(false)
    }

    /**
     * The new member is compared with the current one using !=. When they are equal, only lockSeat
     * is updated. When they differ, or no member was bound yet, all old subscriptions are released
     * first, so a stale member can no longer reach this seat. seatChangeReason is not read here.
     */
    fun bind(member: VoiceChatRoomMemberEntity?, @VoiceChatRoomSeatChangeReason seatChangeReason: Int?, lock: Boolean) {
        val bindingMember: VoiceChatRoomMemberEntity? = bindingMember
        lockSeat = lock
        if (bindingMember == null || bindingMember != member) {
            unsubscribeMember()
            this.bindingMember = member
            // For an empty seat, every view is reset directly, since no subscription will arrive
            // to do it.
            if (member == null) {
                updateBaseInformation(null)
                updatePendant(null)
                updateOwnerStatus(isOwner = false, isPrepared = false, isAdmin = false)
                updateSpeakingStatus(false)
                updateBlacklistStatus(isInBlacklist = false)
            } else {
                // subscribe to the member fields shown on this seat
                mMemberSubscriptions.offer(member.bind(1, mBinder, true))
                mMemberSubscriptions.offer(member.bind(2, mBinder, true))
                mMemberSubscriptions.offer(member.bind(4, mBinder, true))
                mMemberSubscriptions.offer(member.bind(5, mBinder, true))
                mMemberSubscriptions.offer(member.bind(6, mBinder, true))
                mMemberSubscriptions.offer(member.bind(7, mBinder, true))
                mMemberSubscriptions.offer(member.bind(8, mBinder, true))
                mMemberSubscriptions.offer(member.bind(9, mBinder, true))
                mMemberSubscriptions.offer(member.bind(11, mBinder, true))

            }
        }
    }

    /**
     * Follows the same replace-or-keep rule as the member bind, using != against the current play
     * state. Passing null drops all play-state subscriptions and leaves none.
     */
    fun bind(seatPlayState: GuessDrawPlayersEntity?) {
        val bindingSeatPlayState: GuessDrawPlayersEntity? = bindingSeatPlayState
        if (bindingSeatPlayState == null || bindingSeatPlayState != seatPlayState) {
            unsubscribeSeatPlayState()
            this.bindingSeatPlayState = seatPlayState
            if (seatPlayState != null) {
                mSeatPlayStateSubscriptions.offer(seatPlayState.bind(0, mBinder, true))
                mSeatPlayStateSubscriptions.offer(seatPlayState.bind(2, mBinder, true))
                mSeatPlayStateSubscriptions.offer(seatPlayState.bind(9, mBinder, true))
                // The step-specific subscription is chosen from the step already recorded. This
                // lets a play state bound mid-step still track submissions in step 4 or votes in
                // step 5, the same fields updateRoleAndGameProcess picks when the step changes.
                when (mGameStep) {
                    4 -> mWorkSubmitSubscription = seatPlayState.bind(8, mBinder, true)
                    5 -> mWorkVoteSubscription = seatPlayState.bind(3, mBinder, true)
                }
            }
        }
    }

    /**
     * With a null user, the seat is cleared: no avatar, an empty and hidden nickname, the lock or
     * sofa placeholder at full alpha, and no speaking ring or mic icon. With a user, the
     * placeholder is hidden by alpha 0 rather than by visibility. In both cases the avatar overlay
     * and badges are refreshed through updateMemberState and updateOwnerStatus.
     */
    internal fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        if (user == null) {
            mGuessDrawMemberHolderSeatAvatar.displayAvatarByCustomOptions(null, null)
            mGuessDrawMemberHolderSeatNickname.setNickname("" as CharSequence, null, 0.0f)
            mGuessDrawMemberHolderSeatNickname.visibility = View.GONE
            // lockSeat must already be set when this runs. bind assigns it before calling here, so
            // a locked empty seat shows the lock icon instead of the sofa.
            mGuessDrawMemberHolderSeatAvatarWaiting.setImageResource(if (lockSeat) R.drawable.chatroom_icn_lock_110 else R.drawable.drawguess_chatroom_icn_sofa_74)
            mGuessDrawMemberHolderSeatAvatarWaiting.alpha = 1.0f
            mGuessDrawMemberHolderSeatSpeak.visibility = View.INVISIBLE
            updateMemberState()
            updateMicrophoneStatus(isForbidden = true, isClosed = true, display = false)
            updateOwnerStatus(isOwner = false, isPrepared = false, isAdmin = false)
        } else {
            mGuessDrawMemberHolderSeatAvatar.displayAvatarByCustomOptions(user.portrait, mAvatarDisplayOptions)
            mGuessDrawMemberHolderSeatNickname.visibility = View.VISIBLE
            mGuessDrawMemberHolderSeatNickname.setNickname(user)
            mGuessDrawMemberHolderSeatAvatarWaiting.alpha = 0.0f
            mGuessDrawMemberHolderSeatSpeak.visibility = View.VISIBLE
            updateMemberState()
            updateMicrophoneStatus(isForbidden = user.isForbiddenVoice, isClosed = user.isCloseVoice, display = true)
            updateOwnerStatus(isOwner = user.isOwner, isPrepared = user.isPrepared, isAdmin = user.isAdmin)
        }
    }

    /**
     * Only toggles the leave tag. Nothing else in the holder calls it, so its state lasts until
     * the next call from outside.
     */
    fun updateLeaveStatus(isLeaved: Boolean) {
        if (isLeaved) {
            mGuessDrawMemberHolderSeatLeaveTag.visibility = View.VISIBLE
        } else {
            mGuessDrawMemberHolderSeatLeaveTag.visibility = View.GONE
        }
    }

    internal fun updatePendant(pendantUrl: String?) {
        mGuessDrawMemberHolderSeatAvatar.displayPendant(pendantUrl)
    }

    /**
     * Owner takes priority over admin. A plain seat shows its one-based number with a neutral
     * background: seatIndex 2 shows "3".
     */
    internal fun updateSeatMic(isOwner: Boolean, isAdmin: Boolean) {
        if (isOwner) {
            mGuessDrawMemberHolderSeatMic.setText(R.string.guess_word_room_owner)
            mGuessDrawMemberHolderSeatMic.background = ContextCompat.getDrawable(mGuessDrawMemberHolderSeatMic.context, R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp)
        } else if (isAdmin) {
            mGuessDrawMemberHolderSeatMic.setText(R.string.room_chat_admin)
            mGuessDrawMemberHolderSeatMic.background = ContextCompat.getDrawable(mGuessDrawMemberHolderSeatMic.context, R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp)
        } else {
            mGuessDrawMemberHolderSeatMic.text = (seatIndex + 1).toString()
            mGuessDrawMemberHolderSeatMic.background = ContextCompat.getDrawable(mGuessDrawMemberHolderSeatMic.context, R.drawable.shape_solid_white_10_stroke_none_radius_9dp)
        }
    }


    /**
     * setCompoundDrawables draws with whatever bounds the drawable has, so they are fixed to dp12
     * × dp12 here. mutate() is called before the alpha change so that other users of the same
     * resource drawable keep their own alpha. For example, isForbidden false and isClosed true
     * gives the mic-off icon at alpha 127, about half opacity. display false removes the end icon
     * entirely.
     */
    internal fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean, display: Boolean) {
        val drawable = if (display) {
            ContextCompat.getDrawable(mGuessDrawMemberHolderSeatMic.context, if (isForbidden || isClosed) R.drawable.public_icn_micoff_white_36 else R.drawable.public_icn_micon_white_36)
        } else {
            null
        }
        drawable?.let {
            it.setBounds(0, 0, dp12, dp12)
            it.mutate()
            it.alpha = if (isForbidden || isClosed) 127 else 255
        }
        mGuessDrawMemberHolderSeatMic.setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * The mic label is always refreshed. The ready badge appears only for a prepared member while
     * no game is running, so updateRoleAndGameProcess calls this again whenever mIsGaming flips.
     */
    internal fun updateOwnerStatus(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
        updateSeatMic(isOwner, isAdmin)
        if (isPrepared && !mIsGaming) {
            mGuessDrawMemberHolderSeatPrepared.visibility = View.VISIBLE
        } else {
            mGuessDrawMemberHolderSeatPrepared.visibility = View.GONE
        }
    }

    internal fun updateSpeakingStatus(isSpeaking: Boolean) {
        mGuessDrawMemberHolderSeatSpeak.setIsSpeaking(isSpeaking)
    }

    /**
     * Uses the bound play state's give-up flag, or false when no play state is bound.
     */
    fun updateMemberState() {
        updateMemberState(bindingSeatPlayState?.isGiveUpVote ?: false)
    }

    /**
     * A connection state other than 1 wins over the give-up flag. Such a member is dimmed to 0.5
     * with the guess_word_room_member_reconnecting overlay text even if they also abstained. An
     * abstaining member who is connected gets the voice_chat_guess_draw_abstained text. Every
     * branch sets the same minimum stroke width. The stroke is transparent for an empty seat and
     * white otherwise.
     */
    private fun updateMemberState(isGiveUpVote: Boolean) {
        val bindingMember: VoiceChatRoomMemberEntity? = bindingMember
        if (bindingMember == null) {
            mGuessDrawMemberHolderSeatAvatar.setAvatarAndPendantAlpha(1.0f)
            mGuessDrawMemberHolderSeatAvatar.hideAllMongolia()
            mGuessDrawMemberHolderSeatAvatar.setMinStrokeWidth(dp1_5.toFloat())
        } else {
            val state = bindingMember.state
            if (state != 1) {
                mGuessDrawMemberHolderSeatAvatar.setAvatarAndPendantAlpha(0.5f)
                mGuessDrawMemberHolderSeatAvatar.setMongoliaText(R.string.guess_word_room_member_reconnecting)
                mGuessDrawMemberHolderSeatAvatar.showTextMongolia()
                mGuessDrawMemberHolderSeatAvatar.setMinStrokeWidth(dp1_5.toFloat())
            } else if (isGiveUpVote) {
                mGuessDrawMemberHolderSeatAvatar.setAvatarAndPendantAlpha(0.5f)
                mGuessDrawMemberHolderSeatAvatar.setMongoliaText(R.string.voice_chat_guess_draw_abstained)
                mGuessDrawMemberHolderSeatAvatar.showTextMongolia()
                mGuessDrawMemberHolderSeatAvatar.setMinStrokeWidth(dp1_5.toFloat())
            } else {
                mGuessDrawMemberHolderSeatAvatar.setAvatarAndPendantAlpha(1.0f)
                mGuessDrawMemberHolderSeatAvatar.hideAllMongolia()
                mGuessDrawMemberHolderSeatAvatar.setMinStrokeWidth(dp1_5.toFloat())
            }
        }
        if (bindingMember == null) {
            mGuessDrawMemberHolderSeatAvatar.setStrokeColor(colorTransparent)
        } else {
            mGuessDrawMemberHolderSeatAvatar.setStrokeColor(colorWhite)
        }
    }

    /**
     * Lets a give-up update apply its new value directly, without reading it back from the bound
     * play state.
     */
    internal fun onGiveUpVoteStatusUpdated(giveUpVote: Boolean) {
        updateMemberState(giveUpVote)
    }

    /**
     * The text is set before animating, so a slide-in shows the submitted wording. For false, it
     * only swaps the text and fades the tips out if they are visible.
     */
    internal fun updateSubmitStatus(submitted: Boolean) {
        guessDrawMemberHolderTvSeatTips.setText(R.string.guess_draw_submitted)
        showWorkTipsAnim(submitted)
    }

    /**
     * showVote records the latest vote flag, and the tips then slide in or fade out like the
     * submit status.
     */
    internal fun updateVoteStatus(voted: Boolean) {
        guessDrawMemberHolderTvSeatTips.setText(R.string.guess_draw_voted)
        showVote = voted
        showWorkTipsAnim(voted)
    }

    /**
     * Each direction first ends the opposite animation, and end() runs that animation's end
     * callback at once. For show, ending the fade sets the tips GONE and clears the field. The
     * slide-in's start callback then sets them VISIBLE again at alpha 1. A second request in the
     * same direction while one is running is ignored.
     */
    private fun showWorkTipsAnim(show: Boolean) {
        if (show) {
            if (mWorkTipsHideAnimator != null) {
                mWorkTipsHideAnimator!!.end()
            }
            if (mWorkTipsShowAnimator == null) {
                // The tips are measured with UNSPECIFIED specs so that measuredHeight is known
                // even while they are GONE. The slide then starts exactly one tips height below
                // the final position and rises to translationY 0 over 200 ms.
                guessDrawMemberHolderSeatTips.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val animator = ObjectAnimator.ofPropertyValuesHolder(guessDrawMemberHolderSeatTips, PropertyValuesHolder.ofFloat("translationY", guessDrawMemberHolderSeatTips.measuredHeight.toFloat(), 0.0f))
                animator.duration = 200L
                animator.interpolator = AccelerateInterpolator()
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        // Alpha is reset because a previous fade-out leaves the tips at alpha 0.
                        guessDrawMemberHolderSeatTips.alpha = 1.0f
                        guessDrawMemberHolderSeatTips.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The listener is dropped and the field cleared, so the next show request
                        // builds a fresh animator from the current measured height.
                        animation.removeAllListeners()
                        mWorkTipsShowAnimator = null
                    }
                })
                animator.start()
                mWorkTipsShowAnimator = animator
            }
        } else {
            // Ending the slide jumps it to translationY 0, so the fade runs from the final
            // position.
            if (mWorkTipsShowAnimator != null) {
                mWorkTipsShowAnimator!!.end()
            }
            // The fade runs only when the tips are on screen and no fade is already running.
            // Already hidden tips stay as they are, and no animator is created for them.
            if (guessDrawMemberHolderSeatTips.visibility != View.GONE && mWorkTipsHideAnimator == null) {
                val animator = ObjectAnimator.ofPropertyValuesHolder(guessDrawMemberHolderSeatTips, PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f))
                animator.duration = 200L
                animator.interpolator = AccelerateInterpolator()
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        animation.removeAllListeners()
                        // GONE is applied only after alpha reaches 0. Alpha is left at 0 until the
                        // next slide-in restores it.
                        guessDrawMemberHolderSeatTips.visibility = View.GONE
                        mWorkTipsHideAnimator = null
                    }
                })
                animator.start()
                mWorkTipsHideAnimator = animator
            }
        }
    }

    internal fun updateBlacklistStatus(isInBlacklist: Boolean) {
        guessDrawMemberHolderSeatInBlacklist.visibility = if (isInBlacklist) View.VISIBLE else View.GONE
    }

    /**
     * Each subscription is unbound and then removed through the iterator, so the queue is empty
     * when the next member's subscriptions are offered.
     */
    private fun unsubscribeMember() {
        val iterator = mMemberSubscriptions.iterator()
        while (iterator.hasNext()) {
            val subscription = iterator.next()
            subscription?.unbind()
            iterator.remove()
        }
    }

    /**
     * Besides draining the queue, this also unbinds the submit and vote subscriptions. A replaced
     * play state therefore keeps no step-specific binding either.
     */
    private fun unsubscribeSeatPlayState() {
        val iterator = mSeatPlayStateSubscriptions.iterator()
        while (iterator.hasNext()) {
            val subscription = iterator.next()
            subscription?.unbind()
            iterator.remove()
        }
        mWorkSubmitSubscription?.unbind()
        mWorkSubmitSubscription = null
        mWorkVoteSubscription?.unbind()
        mWorkVoteSubscription = null
    }

    private var mWorkSubmitSubscription: DataBindingSubscription? = null

    private var mWorkVoteSubscription: DataBindingSubscription? = null

    private var showVote = false

    /**
     * needJudge becomes true when the display role or the step changes, and it gates the painter
     * styling at the end. The painter branch here is empty on purpose, because the painter's look
     * depends on the step and is settled after the step is handled. reallyRole is not read.
     */
    internal fun updateRoleAndGameProcess(@GuessDrawConfig.RoleDef reallyRole: String?, @GuessDrawConfig.RoleDef gameDisplayRole: String?, @GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
        var needJudge = false
        if (mRole != gameDisplayRole) {
            needJudge = true
            mRole = gameDisplayRole
            when (mRole) {
                "painter" -> {
                }
                "partner" -> {
                    mGuessDrawMemberHolderSeatDrawTag.setText(R.string.guess_draw_partner)
                    mGuessDrawMemberHolderSeatDrawTag.setBackgroundResource(R.drawable.drawguess_label_identity)
                    mGuessDrawMemberHolderSeatDrawTag.visibility = View.VISIBLE
                    guessDrawMemberHolderSeatBgAll.visibility = View.VISIBLE
                    guessDrawGamingHolderSeatBg.visibility = View.GONE
                }
                else -> {
                    mGuessDrawMemberHolderSeatDrawTag.setText("")
                    mGuessDrawMemberHolderSeatDrawTag.background = null
                    mGuessDrawMemberHolderSeatDrawTag.visibility = View.GONE
                    guessDrawMemberHolderSeatBgAll.visibility = View.GONE
                    guessDrawGamingHolderSeatBg.visibility = View.GONE
                }
            }
        }
        // On any step change, tips from the previous phase are faded out first. Then exactly one
        // of the submit (field 8) or vote (field 3) subscriptions is kept, or neither for other
        // steps. Each is bound on the current play state, or left null if none is bound.
        if (mGameStep != gameStep) {
            needJudge = true
            mGameStep = gameStep
            showWorkTipsAnim(false)
            when (mGameStep) {
                4 -> {
                    // track work submission
                    mWorkVoteSubscription?.unbind()
                    mWorkVoteSubscription = null
                    mWorkSubmitSubscription = bindingSeatPlayState?.bind(8, mBinder, true)
                }
                5 -> {
                    // track work votes
                    mWorkSubmitSubscription?.unbind()
                    mWorkSubmitSubscription = null
                    mWorkVoteSubscription = bindingSeatPlayState?.bind(3, mBinder, true)
                }
                else -> {
                    mWorkSubmitSubscription?.unbind()
                    mWorkSubmitSubscription = null
                    mWorkVoteSubscription?.unbind()
                    mWorkVoteSubscription = null

                }
            }
            // A change between step 1 and any other step re-evaluates the ready badge from the
            // bound member, or clears it for an empty seat. Returning to step 1 also hides the
            // role backgrounds, the tag and the tips immediately.
            val isGaming = gameStep != 1
            if (mIsGaming != isGaming) {
                mIsGaming = isGaming
                bindingMember?.run {
                    updateOwnerStatus(isOwner = isOwner, isPrepared = isPrepared, isAdmin = isAdmin)
                } ?: updateOwnerStatus(isOwner = false, isPrepared = false, isAdmin = false)
                if (!isGaming) {
                    guessDrawGamingHolderSeatBg.visibility = View.GONE
                    guessDrawMemberHolderSeatBgAll.visibility = View.GONE
                    mGuessDrawMemberHolderSeatDrawTag.visibility = View.GONE
                    guessDrawMemberHolderSeatTips.visibility = View.GONE
                }
            }
        }
        // The painter styling runs after the step block, so it overrides that block's hiding. In
        // step 2 the tag and both backgrounds are hidden. In step 3 the tag and the gaming
        // background are shown. In any other step, step 1 included, the tag and the all-seat
        // background are shown.
        if (needJudge && mRole == "painter") {
            mGuessDrawMemberHolderSeatDrawTag.setText(R.string.guess_draw_painter)
            mGuessDrawMemberHolderSeatDrawTag.setBackgroundResource(R.drawable.drawguess_label_identity)
            when (gameStep) {
                2 -> {
                    mGuessDrawMemberHolderSeatDrawTag.visibility = View.GONE
                    guessDrawGamingHolderSeatBg.visibility = View.GONE
                    guessDrawMemberHolderSeatBgAll.visibility = View.GONE
                }
                3 -> {
                    mGuessDrawMemberHolderSeatDrawTag.visibility = View.VISIBLE
                    guessDrawGamingHolderSeatBg.visibility = View.VISIBLE
                    guessDrawMemberHolderSeatBgAll.visibility = View.GONE
                }
                else -> {
                    mGuessDrawMemberHolderSeatDrawTag.visibility = View.VISIBLE
                    guessDrawGamingHolderSeatBg.visibility = View.GONE
                    guessDrawMemberHolderSeatBgAll.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Fills location with the screen position of the avatar-with-pendant view, optionally shifted
     * to its centre. For example, a top-left of (100, 200) with a width of 80 and provideCenterX
     * gives x = 140, while y stays 200.
     */
    fun findSeatLocation(location: IntArray, provideCenterX: Boolean, provideCenterY: Boolean) {
        mGuessDrawMemberHolderSeatAvatar.getLocationOnScreen(location)
        if (provideCenterX) {
            location[0] += mGuessDrawMemberHolderSeatAvatar.width / 2
        }
        if (provideCenterY) {
            location[1] += mGuessDrawMemberHolderSeatAvatar.height / 2
        }
    }

    /**
     * Measures the inner avatar view, not the pendant wrapper, so the rect fits the face image
     * alone. The right and bottom edges come from the current laid-out width and height.
     */
    fun findSeatRectF(rectF: RectF) {
        val avatarView = mGuessDrawMemberHolderSeatAvatar.getAvatarView()
        val location = IntArray(2)
        avatarView.getLocationOnScreen(location)
        rectF.left = location[0].toFloat()
        rectF.right = rectF.left + avatarView.width
        rectF.top = location[1].toFloat()
        rectF.bottom = rectF.top + avatarView.height
    }

    fun findPendantAvatarLocationAndSize(): ViewLocationProvider {
        return ViewLocationProvider(mGuessDrawMemberHolderSeatAvatar)
    }

    /**
     * Returns measured rather than laid-out sizes. It reports 0 for each side when there is no
     * avatar view.
     */
    fun getAvatarViewSize(): IntArray {
        val avatarView = mGuessDrawMemberHolderSeatAvatar.getAvatarView()
        return intArrayOf(avatarView?.measuredWidth ?: 0, avatarView?.measuredHeight ?: 0)
    }

    /**
     * The set is built once and replayed on later calls. The seat background and seat root both
     * pulse to 1.09× and back over 320 ms. The start listener removes itself, so only the first
     * run makes the gaming background and tag visible; later runs only scale.
     */
    fun onReceivedPainterEnterAnimation() {
        if (mScaleSeatAnimatorSet == null) {
            val set = AnimatorSet()
            set.playTogether(
                    ObjectAnimator.ofPropertyValuesHolder(guessDrawGamingHolderSeatBg,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.09f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.09f, 1.0f)).apply {
                        duration = 320
                        interpolator = LinearInterpolator()
                    },
                    ObjectAnimator.ofPropertyValuesHolder(mGuessDrawMemberHolderClSeatRoot,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.09f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.09f, 1.0f)).apply {
                        duration = 320
                        interpolator = LinearInterpolator()
                    }
            )
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    animation.removeAllListeners()
                    guessDrawGamingHolderSeatBg.visibility = View.VISIBLE
                    mGuessDrawMemberHolderSeatDrawTag.visibility = View.VISIBLE
                }
            })
            mScaleSeatAnimatorSet = set
        }
        mScaleSeatAnimatorSet?.start()
    }

    /**
     * Ending the hide set first stops two sets from animating the same alphas at once. With
     * animation, the three views fade in over 260 ms after a 120 ms delay, and a call made while a
     * show set is running adds nothing. Without animation, any running show is ended and all three
     * alphas are set straight to 1.
     */
    fun onReceivedShowSeatAnimation(needAnim: Boolean) {
        mHideSeatAnimatorSet?.end()
        if (needAnim) {
            if (mShowSeatAnimatorSet == null) {
                val set = AnimatorSet()
                set.playTogether(
                        ObjectAnimator.ofPropertyValuesHolder(guessDrawGamingHolderSeatBg,
                                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)),
                        ObjectAnimator.ofPropertyValuesHolder(guessDrawMemberHolderSeatBgAll,
                                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f)),
                        ObjectAnimator.ofPropertyValuesHolder(mGuessDrawMemberHolderClSeatRoot,
                                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f))
                )
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The identity check clears the field only if it still points at this set.
                        if (animation === mShowSeatAnimatorSet) mShowSeatAnimatorSet = null
                    }
                })
                set.duration = 260
                set.startDelay = 120
                set.interpolator = LinearInterpolator()
                mShowSeatAnimatorSet = set
                set.start()
            }
        } else {
            mShowSeatAnimatorSet?.end()
            guessDrawGamingHolderSeatBg.alpha = 1.0f
            guessDrawMemberHolderSeatBgAll.alpha = 1.0f
            mGuessDrawMemberHolderClSeatRoot.alpha = 1.0f
        }
    }

    /**
     * This mirrors the show method. The show set is ended first, then the three views fade out
     * over 200 ms after a 280 ms delay. Without animation, any running hide is ended and the
     * alphas are set straight to 0. Visibility is left unchanged in both cases.
     */
    fun onReceivedHideSeatAnimation(needAnim: Boolean) {
        mShowSeatAnimatorSet?.end()
        if (needAnim) {
            if (mHideSeatAnimatorSet == null) {
                val set = AnimatorSet()
                set.playTogether(
                        ObjectAnimator.ofPropertyValuesHolder(guessDrawGamingHolderSeatBg,
                                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)),
                        ObjectAnimator.ofPropertyValuesHolder(guessDrawMemberHolderSeatBgAll,
                                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f)),
                        ObjectAnimator.ofPropertyValuesHolder(mGuessDrawMemberHolderClSeatRoot,
                                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f))
                )
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The identity check clears the field only if it still points at this set,
                        // so a later request can build a new hide set.
                        if (animation === mHideSeatAnimatorSet) mHideSeatAnimatorSet = null
                    }
                })
                set.duration = 200
                set.startDelay = 280
                set.interpolator = LinearInterpolator()
                mHideSeatAnimatorSet = set
                set.start()
            }
        } else {
            mHideSeatAnimatorSet?.end()
            guessDrawGamingHolderSeatBg.alpha = 0.0f
            guessDrawMemberHolderSeatBgAll.alpha = 0.0f
            mGuessDrawMemberHolderClSeatRoot.alpha = 0.0f
        }
    }
}
