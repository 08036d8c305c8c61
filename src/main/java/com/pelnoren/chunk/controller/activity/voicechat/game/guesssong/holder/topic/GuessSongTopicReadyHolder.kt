/*
 * Builds and drives the ready-stage panel of the guess-song topic: a step-one icon, a step-two
 * logo, blue and red style panels with sliding hint texts, a check-style text, and an invite row
 * with a queue count. The host attaches it with addToContainer and calls
 * onReceivedShowDefaultState to show only the step-one icon. It then calls
 * onReceivedUpdateStyleState with the style picks and the viewer's role. The first update after
 * the default state cross-fades into the step-two views over 1000 ms, while later updates switch
 * at once. Role numbers decide which panels are dimmed, which get the shared click listener, and
 * which panel pulses while its pick is empty. The holder remembers the last shown blue and red
 * names so that a changed name slides in over 250 ms, and setShowInvite binds a timer that keeps
 * the invite label current.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomRoleReason
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R

import java.util.ArrayList

/**
 * isAutoStartGame only chooses which logo the step-two icon shows. A null listener makes every
 * click do nothing. The view tree is inflated once in init and reused across container moves.
 */
class GuessSongTopicReadyHolder @JvmOverloads constructor(
    inflater: LayoutInflater,
    parent: ConstraintLayout?,
    isAutoStartGame: Boolean,
    listener: Listener?
) : GuessSongTopicHolder {

    /**
     * Callbacks for the four clickable areas. Which of them can fire at a given moment depends on
     * the listeners that showChooseStyleState attaches for the current role.
     */
    interface Listener {
        fun onBlueStyleClick()

        fun onRedStyleClick()

        fun onAudienceStyleClick()

        fun inviteClick()
    }

    /**
     * Blue name shown by the last update that had an entity. It is compared with the new name to
     * decide whether to slide the text. Empty means no pick, and reset sets it back to empty.
     */
    private var mOldBlueStyleChooseStr: String = ""

    private var mOldRedStyleChooseStr: String = ""

    /**
     * Latest blue name. The pulse check also reads it, and it keeps its value when an update
     * arrives with a null entity.
     */
    private var mNewBlueStyleChooseStr: String = ""

    private var mNewRedStyleChooseStr: String = ""

    /**
     * True after onReceivedShowDefaultState until the next showChooseStyleState. That method uses
     * it to choose the fade-in path and then clears it.
     */
    private var isShowDefaultState = false

    /**
     * Target alpha for the blue panel, set per role. The fade animates to it, and setViewAlpha
     * reapplies it when the fade ends or is cancelled.
     */
    private var mTopicReadyBlueStyleStepTwoAlpha = 1.0F

    private var mTopicReadyRedStyleStepTwoAlpha = 1.0F

    /**
     * 10dp in pixels. The panel bottom margin is 10dp for roles 0, 3 and 4, and twice this for
     * every other role.
     */
    private val dip10 =
        DipPxConversion.dip2px(10f)

    /**
     * Slide distance for the hint texts: the incoming text starts this far below its resting
     * place, and the outgoing text moves this far up.
     */
    private var mTextHeight: Float =
        DipPxConversion.dip2px(20f).toFloat()

    private val mLayout: View

    private val mIvGuessSongTopicReadyIconStepOne: ImageView

    private val mIvGuessSongTopicReadyIconStyleStepTwo: ImageView

    private val mClGuessSongTopicReadyBlueStyleStepTwo: ConstraintLayout

    private val mTvGuessSongTopicReadyBlueStyleStepTwoHint: BaseTextView

    private val mTvGuessSongTopicReadyBlueStyleStepTwoHintOther: BaseTextView

    private val mIvGuessSongTopicReadyBlueStyleStepTwoIcon: ImageView

    private val mClGuessSongTopicReadyRedStyleStepTwo: ConstraintLayout

    private val mTvGuessSongTopicReadyRedStyleStepTwoHint: BaseTextView

    private val mTvGuessSongTopicReadyRedStyleStepTwoHintOther: BaseTextView

    private val mIvGuessSongTopicReadyRedStyleStepTwoIcon: ImageView

    private val mTvGuessSongTopicReadyCheckStyle: BaseTextView

    /**
     * Blue and red text slides have separate sets, so a change on one side never cancels the slide
     * on the other.
     */
    private var mStyleBlueAnimSet: AnimatorSet? = null

    private var mStyleRedAnimSet: AnimatorSet? = null

    /**
     * Cross-fade out of the default state. It carries mAnimatorListener.
     */
    private var mChangeAnimSet: AnimatorSet? = null

    /**
     * Endless pulse on the panel the viewer should pick for. The field is shared by both sides, so
     * starting one pulse cancels the other and only one exists at a time.
     */
    private var mScaleAnimSet: AnimatorSet? = null

    /**
     * Dispatches by view id. The same instance is attached to every clickable area, and a view
     * that does not have it attached at the moment never reaches these callbacks.
     */
    private val mOnBaseClickListener: OnBaseClickListener =
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.mClGuessSongTopicReadyBlueStyleStepTwo -> listener?.onBlueStyleClick()
                    R.id.mClGuessSongTopicReadyRedStyleStepTwo -> listener?.onRedStyleClick()
                    R.id.mTvGuessSongTopicReadyCheckStyle -> listener?.onAudienceStyleClick()
                    R.id.inviteLayout -> listener?.inviteClick()
                }
            }
        }

    /**
     * Listens on both end and cancel, so the final alphas and the hidden step-one icon are applied
     * even when the fade is cut short.
     */
    private val mAnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            setViewAlpha()
        }

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            setViewAlpha()
        }
    }

    private val inviteLayout: LinearLayoutCompat
    private val inviteTv: BaseTextView
    private val queueNumberTv: BaseTextView
    private var mWantPlayTimeSubscription: DataBindingSubscription? = null
    /**
     * Receives updates through the binding made in setShowInvite. While the next invite time is
     * still ahead of the server clock and a showTime exists, the row is dimmed to 0.5 and the time
     * is appended to the label. For example, nextInviteTime 3000 ms ahead gives a positive
     * difference and takes the dimmed branch. Otherwise both views return to full alpha and the
     * plain label.
     */
    private val mWantPlayTimeBinder = object : RoomWantPlayInfo.RoomWantPlayInfoTimeBinder {
        override fun onWantPlayInfoTimeUpdated(info: RoomWantPlayInfo, time: String?) {
            if (info.nextInviteTime - TimeFormat.getServerTimeMillisByLocal() > 0 && info.showTime != null) {
                inviteLayout.alpha = 0.5f
                queueNumberTv.alpha = 0.5f
                val string = inviteTv.resources.getString(R.string.private_chat_invitation_btn_text)
                val showTime = info.showTime
                inviteTv.text = "${string} ${showTime}"
                queueNumberTv.visibility = View.VISIBLE
            } else {
                inviteLayout.alpha = 1f
                queueNumberTv.alpha = 1f
                // This branch leaves queueNumberTv's visibility as it was.
                inviteTv.setText(R.string.private_chat_invitation_btn_text)
            }
            // The queue count is refreshed on every call in both branches, formatted from
            // info.total.
            val string = queueNumberTv.resources.getString(R.string.want_play_enroll_for_game_title2, info.total.toString())
            queueNumberTv.text = string
        }
    }

    init {
        mLayout = inflater.inflate(R.layout.holder_guess_song_topic_ready_layout, parent, false)
        mIvGuessSongTopicReadyIconStepOne = mLayout.findViewById(R.id.mIvGuessSongTopicReadyIconStepOne)
        mIvGuessSongTopicReadyIconStyleStepTwo =
            mLayout.findViewById(R.id.mIvGuessSongTopicReadyIconStyleStepTwo)
        if(isAutoStartGame){
            mIvGuessSongTopicReadyIconStyleStepTwo.setImageResource(R.drawable.songquiz_logo_fun_guessing_match01)
        }else{
            mIvGuessSongTopicReadyIconStyleStepTwo.setImageResource(R.drawable.songquiz_logo_fun_guessing_songs2)
        }
        mClGuessSongTopicReadyBlueStyleStepTwo =
            mLayout.findViewById(R.id.mClGuessSongTopicReadyBlueStyleStepTwo)
        mTvGuessSongTopicReadyBlueStyleStepTwoHint =
            mLayout.findViewById(R.id.mTvGuessSongTopicReadyBlueStyleStepTwoHint)
        mTvGuessSongTopicReadyBlueStyleStepTwoHintOther =
            mLayout.findViewById(R.id.mTvGuessSongTopicReadyBlueStyleStepTwoHintOther)
        mIvGuessSongTopicReadyBlueStyleStepTwoIcon =
            mLayout.findViewById(R.id.mIvGuessSongTopicReadyBlueStyleStepTwoIcon)
        mClGuessSongTopicReadyRedStyleStepTwo =
            mLayout.findViewById(R.id.mClGuessSongTopicReadyRedStyleStepTwo)
        mTvGuessSongTopicReadyRedStyleStepTwoHint =
            mLayout.findViewById(R.id.mTvGuessSongTopicReadyRedStyleStepTwoHint)
        mTvGuessSongTopicReadyRedStyleStepTwoHintOther =
            mLayout.findViewById(R.id.mTvGuessSongTopicReadyRedStyleStepTwoHintOther)
        mIvGuessSongTopicReadyRedStyleStepTwoIcon =
            mLayout.findViewById(R.id.mIvGuessSongTopicReadyRedStyleStepTwoIcon)
        mTvGuessSongTopicReadyCheckStyle =
            mLayout.findViewById(R.id.mTvGuessSongTopicReadyCheckStyle)

        inviteLayout = mLayout.findViewById(R.id.inviteLayout)
        inviteTv = mLayout.findViewById(R.id.inviteTv)
        queueNumberTv = mLayout.findViewById(R.id.queueNumberTv)

        // The alternate hints begin one text height below their resting position, ready for the
        // first slide.
        mTvGuessSongTopicReadyBlueStyleStepTwoHintOther.translationY = mTextHeight
        mTvGuessSongTopicReadyRedStyleStepTwoHintOther.translationY = mTextHeight

        // The invite row's listener is set once here. The style views get theirs per role in
        // showChooseStyleState.
        inviteLayout.setOnClickListener(mOnBaseClickListener)
    }

    /**
     * Clearing the remembered names means the next non-empty pick counts as a change and slides
     * in. An empty pick still equals the cleared value, so it does not slide. Only the pulse is
     * stopped here; the fade and the text slides keep running.
     */
    override fun reset() {
        mOldBlueStyleChooseStr = ""
        mOldRedStyleChooseStr = ""
        mNewBlueStyleChooseStr = ""
        mNewRedStyleChooseStr = ""
        mScaleAnimSet?.cancel()
        mScaleAnimSet = null
    }

    /**
     * Moves the layout into container at index 0, so it is drawn before the container's other
     * children. If it already belongs to container, nothing happens. With a null container, it is
     * only detached from its old parent.
     */
    override fun addToContainer(container: ConstraintLayout?) {
        mLayout.parent.let {
            if (it != container) {
                if (it is ViewGroup) {
                    it.removeView(mLayout)
                }
                container?.addView(mLayout, 0)
            }
        }
        return
    }

    /**
     * Detaches the layout from whatever ViewGroup holds it, and does nothing when it has no
     * parent.
     */
    override fun removeFromContainer() {
        mLayout.parent.let {
            if (it is ViewGroup) {
                it.removeView(mLayout)
            }
        }
        return
    }

    /**
     * Shows only the step-one icon and removes the click listeners from the style views, so
     * nothing can be picked in this state. The flag makes the next style update fade in.
     */
    fun onReceivedShowDefaultState() {
        // Cancelling first matters: the cancel fires mAnimatorListener, whose setViewAlpha hides
        // the step-one icon, so the icon must be made visible after it.
        mChangeAnimSet?.cancel()
        mChangeAnimSet = null
        mIvGuessSongTopicReadyIconStepOne.visibility = View.VISIBLE
        mIvGuessSongTopicReadyIconStepOne.alpha = 1F
        mIvGuessSongTopicReadyIconStyleStepTwo.visibility = View.GONE
        mClGuessSongTopicReadyBlueStyleStepTwo.visibility = View.GONE
        mClGuessSongTopicReadyRedStyleStepTwo.visibility = View.GONE
        mTvGuessSongTopicReadyCheckStyle.visibility = View.GONE
        mClGuessSongTopicReadyBlueStyleStepTwo.setOnClickListener(null)
        mClGuessSongTopicReadyRedStyleStepTwo.setOnClickListener(null)
        mTvGuessSongTopicReadyCheckStyle.setOnClickListener(null)
        this.isShowDefaultState = true
    }

    /**
     * Order of work: showChooseStyleState sets visibility, alpha and clicks first, then the hint
     * texts are filled, then the pulse is started or stopped. needAnima false suppresses only the
     * text slides, not the fade-in.
     */
    fun onReceivedUpdateStyleState(
        entity: GuessSongStyleChooseEntity?,
        @VoiceChatRoomRoleReason role: Int,
        needAnima: Boolean = true
    ) {
        showChooseStyleState(role)
        // With a null entity, the hints fall back to role notices and the remembered names are
        // left untouched.
        if (entity != null) {
            var blueWarn = false
            var redWarn = false
//            蓝方
            mNewBlueStyleChooseStr = if (entity?.blue != null) {
                LangManager.instance().findValidText("", entity.blue!!.name)
            } else ""
            mNewRedStyleChooseStr = if (entity?.red != null) {
                LangManager.instance().findValidText("", entity.red!!.name)
            } else ""
            // Example: an empty old blue name and a new blue name Rock set blueWarn. The resting
            // hint then shows the role notice while the alternate hint holds Rock and slides up
            // over it.
            if (mNewBlueStyleChooseStr != mOldBlueStyleChooseStr) {
                blueWarn = true
            }
            if (mNewRedStyleChooseStr != mOldRedStyleChooseStr) {
                redWarn = true
            }
            // The resting hint shows the previous name (or the role notice) at 0, and the
            // alternate shows the new one, one text height below. This puts back the positions
            // that an earlier slide left shifted.
            mTvGuessSongTopicReadyBlueStyleStepTwoHint.apply {
                text =
                    if (!TextUtils.isEmpty(mOldBlueStyleChooseStr)) mOldBlueStyleChooseStr else context.getString(
                        getRoleStrRes(role, true)
                    )
                translationY = 0f
            }
            mTvGuessSongTopicReadyBlueStyleStepTwoHintOther.apply {
                text =
                    if (!TextUtils.isEmpty(mNewBlueStyleChooseStr)) mNewBlueStyleChooseStr else context.getString(
                        getRoleStrRes(role, true)
                    )
                translationY = mTextHeight
            }
            if (blueWarn && needAnima) {
                showChangeTextAnimation(
                    mTvGuessSongTopicReadyBlueStyleStepTwoHint,
                    mTvGuessSongTopicReadyBlueStyleStepTwoHintOther
                )
            } else {
                // Without the slide, the resting view takes the new name directly. An empty new
                // name shows the role notice instead.
                if (!TextUtils.isEmpty(mNewBlueStyleChooseStr)) {
                    mTvGuessSongTopicReadyBlueStyleStepTwoHint.text = mNewBlueStyleChooseStr
                } else {
                    mTvGuessSongTopicReadyBlueStyleStepTwoHint.text = mTvGuessSongTopicReadyBlueStyleStepTwoHintOther.text
                }
            }

            mTvGuessSongTopicReadyRedStyleStepTwoHint.apply {
                text =
                    if (!TextUtils.isEmpty(mOldRedStyleChooseStr)) mOldRedStyleChooseStr else context.getString(
                        getRoleStrRes(role, false)
                    )
                translationY = 0f
            }
            mTvGuessSongTopicReadyRedStyleStepTwoHintOther.apply {
                text =
                    if (!TextUtils.isEmpty(mNewRedStyleChooseStr)) mNewRedStyleChooseStr else context.getString(
                        getRoleStrRes(role, false)
                    )
                translationY = mTextHeight
            }
            if (redWarn && needAnima) {
                showChangeTextAnimation(
                    mTvGuessSongTopicReadyRedStyleStepTwoHint,
                    mTvGuessSongTopicReadyRedStyleStepTwoHintOther,
                    false
                )
            } else {
                if (!TextUtils.isEmpty(mNewRedStyleChooseStr)) {
                    mTvGuessSongTopicReadyRedStyleStepTwoHint.text = mNewRedStyleChooseStr
                } else {
                    mTvGuessSongTopicReadyRedStyleStepTwoHint.text = mTvGuessSongTopicReadyRedStyleStepTwoHintOther.text
                }
            }
            // The names are remembered only here, so the next update compares against what this
            // one displayed.
            mOldBlueStyleChooseStr = mNewBlueStyleChooseStr
            mOldRedStyleChooseStr = mNewRedStyleChooseStr

        } else {
            // Both hint pairs fall back to role notices, and their positions are reset in case an
            // earlier slide left them shifted.
            mTvGuessSongTopicReadyBlueStyleStepTwoHint.apply {
                text = context.getString(getRoleStrRes(role, true))
                translationY = 0f
            }
            mTvGuessSongTopicReadyBlueStyleStepTwoHintOther.apply {
                text = context.getString(getRoleStrRes(role, true))
                translationY = mTextHeight
            }
            mTvGuessSongTopicReadyRedStyleStepTwoHint.apply {
                text = context.getString(getRoleStrRes(role, false))
                translationY = 0f
            }
            mTvGuessSongTopicReadyRedStyleStepTwoHintOther.apply {
                text = context.getString(getRoleStrRes(role, false))
                translationY = mTextHeight
            }
        }

        // The pulse runs only while the viewer's own side has no pick: role 1 watches blue and
        // role 2 watches red. Because the new names survive a null entity, the check then uses the
        // last reported pick. Any other role stops the pulse.
        when (role) {
            1 -> {
                if (TextUtils.isEmpty(mNewBlueStyleChooseStr)) {
                    mScaleAnimSet?.cancel()
                    mScaleAnimSet = AnimatorSet()
                    // Scales from 1 to 0.9 in 664 ms and back in reverse, repeating forever. One
                    // full in-and-out cycle takes 1328 ms, until the pulse is cancelled.
                    val scaleX = ObjectAnimator.ofFloat(
                        mClGuessSongTopicReadyBlueStyleStepTwo,
                        "scaleX",
                        1f,
                        0.9f
                    )
                    val scaleY = ObjectAnimator.ofFloat(
                        mClGuessSongTopicReadyBlueStyleStepTwo,
                        "scaleY",
                        1f,
                        0.9f
                    )
                    scaleX.duration = 664
                    scaleY.duration = 664

                    scaleX.repeatCount = ObjectAnimator.INFINITE
                    scaleX.repeatMode = ObjectAnimator.REVERSE

                    scaleY.repeatCount = ObjectAnimator.INFINITE
                    scaleY.repeatMode = ObjectAnimator.REVERSE

                    mScaleAnimSet?.play(scaleX)?.with(scaleY)
                    mScaleAnimSet?.start()
                } else {
                    cancelStyleScale()
                }
            }
            2 -> {
                if (TextUtils.isEmpty(mNewRedStyleChooseStr)) {
                    mScaleAnimSet?.cancel()
                    mScaleAnimSet = AnimatorSet()
                    val scaleX = ObjectAnimator.ofFloat(
                        mClGuessSongTopicReadyRedStyleStepTwo,
                        "scaleX",
                        1f,
                        0.9f
                    )
                    val scaleY = ObjectAnimator.ofFloat(
                        mClGuessSongTopicReadyRedStyleStepTwo,
                        "scaleY",
                        1f,
                        0.9f
                    )
                    scaleX.duration = 664
                    scaleY.duration = 664

                    scaleX.repeatCount = ObjectAnimator.INFINITE
                    scaleX.repeatMode = ObjectAnimator.REVERSE

                    scaleY.repeatCount = ObjectAnimator.INFINITE
                    scaleY.repeatMode = ObjectAnimator.REVERSE

                    mScaleAnimSet?.play(scaleX)?.with(scaleY)
                    mScaleAnimSet?.start()
                } else {
                    cancelStyleScale()
                }
            }
            else -> {
                cancelStyleScale()
            }
        }
    }

    /**
     * Cancelling leaves the panels at whatever scale the pulse reached, so both are set back to 1
     * explicitly.
     */
    private fun cancelStyleScale() {
        mScaleAnimSet?.cancel()
        mScaleAnimSet = null
        mClGuessSongTopicReadyRedStyleStepTwo.scaleX = 1f
        mClGuessSongTopicReadyRedStyleStepTwo.scaleY = 1f
        mClGuessSongTopicReadyBlueStyleStepTwo.scaleX = 1f
        mClGuessSongTopicReadyBlueStyleStepTwo.scaleY = 1f
    }

    /**
     * Applies the role's layout: visibilities, dim levels, icons and clickable areas. It then
     * either fades in from the default state or shows the end state at once.
     */
    private fun showChooseStyleState(@VoiceChatRoomRoleReason role: Int) {
        // Coming from the default state, the step-one icon stays visible and the step-two views
        // start transparent, ready for the cross-fade below.
        if (isShowDefaultState) {
            mIvGuessSongTopicReadyIconStepOne.visibility = View.VISIBLE
            mIvGuessSongTopicReadyIconStyleStepTwo.visibility = View.VISIBLE
            mClGuessSongTopicReadyBlueStyleStepTwo.visibility = View.VISIBLE
            mClGuessSongTopicReadyRedStyleStepTwo.visibility = View.VISIBLE

            mIvGuessSongTopicReadyIconStyleStepTwo.alpha = 0f
            mClGuessSongTopicReadyBlueStyleStepTwo.alpha = 0f
            mClGuessSongTopicReadyRedStyleStepTwo.alpha = 0f
        } else {
            mIvGuessSongTopicReadyIconStepOne.visibility = View.GONE
            mIvGuessSongTopicReadyIconStyleStepTwo.visibility = View.VISIBLE
            mClGuessSongTopicReadyBlueStyleStepTwo.visibility = View.VISIBLE
            mClGuessSongTopicReadyRedStyleStepTwo.visibility = View.VISIBLE

            mIvGuessSongTopicReadyIconStyleStepTwo.alpha = 1f
            mClGuessSongTopicReadyBlueStyleStepTwo.alpha = 1f
            mClGuessSongTopicReadyRedStyleStepTwo.alpha = 1f
        }
        // The blue panel's layout params carry the bottom margin. The margin is set after the role
        // switch and applied by requestLayout.
        val mClGuessSongTopicReadyStepTwoLp =
            mClGuessSongTopicReadyBlueStyleStepTwo.layoutParams as ConstraintLayout.LayoutParams
        var showCommonAnimation = 0
        var bottomMargin = dip10 * 2
        // All style listeners are cleared first, so each role ends up with exactly the ones its
        // branch attaches.
        mClGuessSongTopicReadyBlueStyleStepTwo.setOnClickListener(null)
        mClGuessSongTopicReadyRedStyleStepTwo.setOnClickListener(null)
        mTvGuessSongTopicReadyCheckStyle.setOnClickListener(null)
        when (role) {
            // Roles 0, 3 and 4 show the check-style text, dim both panels to 0.6 and use the 10dp
            // margin; only 3 and 4 may also click the panels. showCommonAnimation adds the
            // check-style text to the fade.
            0, 3, 4 -> {
                mTvGuessSongTopicReadyCheckStyle.visibility = View.VISIBLE

                if (isShowDefaultState) {
                    mTvGuessSongTopicReadyCheckStyle.alpha = 0f
                } else {
                    mTvGuessSongTopicReadyCheckStyle.alpha = 1f
                }
                mIvGuessSongTopicReadyBlueStyleStepTwoIcon.visibility = View.GONE
                mIvGuessSongTopicReadyRedStyleStepTwoIcon.visibility = View.GONE
                mTvGuessSongTopicReadyCheckStyle.setOnClickListener(mOnBaseClickListener)
                bottomMargin = dip10
                mClGuessSongTopicReadyBlueStyleStepTwo.alpha = .6f
                mClGuessSongTopicReadyRedStyleStepTwo.alpha = .6f
                mTopicReadyBlueStyleStepTwoAlpha = .6f
                mTopicReadyRedStyleStepTwoAlpha = .6f
                if (role == 3 || role == 4) {
                    mClGuessSongTopicReadyBlueStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                    mClGuessSongTopicReadyRedStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                }
                showCommonAnimation = 1
            }
            // Role 1: the blue icon shows and blue stays fully opaque while red dims, and both
            // panels are clickable. Role 2 mirrors this for red.
            1 -> {
                mTvGuessSongTopicReadyCheckStyle.visibility = View.GONE
                mIvGuessSongTopicReadyBlueStyleStepTwoIcon.visibility = View.VISIBLE
                mIvGuessSongTopicReadyRedStyleStepTwoIcon.visibility = View.GONE
                mClGuessSongTopicReadyBlueStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                mClGuessSongTopicReadyRedStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                mClGuessSongTopicReadyBlueStyleStepTwo.alpha = 1f
                mClGuessSongTopicReadyRedStyleStepTwo.alpha = .6f
                mTopicReadyBlueStyleStepTwoAlpha = 1f
                mTopicReadyRedStyleStepTwoAlpha = .6f
            }
            2 -> {
                mTvGuessSongTopicReadyCheckStyle.visibility = View.GONE
                mIvGuessSongTopicReadyBlueStyleStepTwoIcon.visibility = View.GONE
                mIvGuessSongTopicReadyRedStyleStepTwoIcon.visibility = View.VISIBLE
                mClGuessSongTopicReadyBlueStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                mClGuessSongTopicReadyRedStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                mClGuessSongTopicReadyBlueStyleStepTwo.alpha = .6f
                mClGuessSongTopicReadyRedStyleStepTwo.alpha = 1f
                mTopicReadyBlueStyleStepTwoAlpha = .6f
                mTopicReadyRedStyleStepTwoAlpha = 1f
            }
            // Roles 5, 6 and 7 dim both panels and hide the check text. Role 5 can click only red,
            // role 6 only blue, and role 7 neither.
            5, 6, 7 -> {
                mIvGuessSongTopicReadyBlueStyleStepTwoIcon.visibility = View.GONE
                mIvGuessSongTopicReadyRedStyleStepTwoIcon.visibility = View.GONE
                mClGuessSongTopicReadyBlueStyleStepTwo.alpha = .6f
                mClGuessSongTopicReadyRedStyleStepTwo.alpha = .6f
                mTopicReadyBlueStyleStepTwoAlpha = .6f
                mTopicReadyRedStyleStepTwoAlpha = .6f
                mTvGuessSongTopicReadyCheckStyle.visibility = View.GONE
                when (role) {
                    5 -> mClGuessSongTopicReadyRedStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                    6 -> mClGuessSongTopicReadyBlueStyleStepTwo.setOnClickListener(mOnBaseClickListener)
                }
            }
            else -> {
            }
        }
        mClGuessSongTopicReadyStepTwoLp.bottomMargin = bottomMargin
        mClGuessSongTopicReadyBlueStyleStepTwo.requestLayout()

        // All animators run together for 1000 ms: the step-one icon fades out while the step-two
        // logo and the panels fade in to their role alpha. Cancelling a previous set triggers
        // setViewAlpha with the alphas just set above.
        if (isShowDefaultState) {
            mChangeAnimSet?.cancel()
            val mAnimList = ArrayList<Animator>()
            mChangeAnimSet = AnimatorSet()
            val mStepOneAnim =
                ObjectAnimator.ofFloat(mIvGuessSongTopicReadyIconStepOne, "alpha", 1f, 0f)
            val mStepTwoIconAnim =
                ObjectAnimator.ofFloat(mIvGuessSongTopicReadyIconStyleStepTwo, "alpha", 0f, 1f)
            val mBlueStyleAnim = ObjectAnimator.ofFloat(
                mClGuessSongTopicReadyBlueStyleStepTwo,
                "alpha",
                0f,
                mTopicReadyBlueStyleStepTwoAlpha
            )
            val mRedStyleAnim = ObjectAnimator.ofFloat(
                mClGuessSongTopicReadyRedStyleStepTwo,
                "alpha",
                0f,
                mTopicReadyRedStyleStepTwoAlpha
            )
            mAnimList.add(mStepOneAnim)
            mAnimList.add(mStepTwoIconAnim)
            mAnimList.add(mBlueStyleAnim)
            mAnimList.add(mRedStyleAnim)
            if (showCommonAnimation != 0) {
                val mCommonAnimation =
                    ObjectAnimator.ofFloat(mTvGuessSongTopicReadyCheckStyle, "alpha", 0f, 1f)
                mAnimList.add(mCommonAnimation)
            }
            mChangeAnimSet?.duration = 1000
            mChangeAnimSet?.playTogether(mAnimList)
            // Removing the listener before adding it keeps it from being registered twice on the
            // set.
            mChangeAnimSet?.removeListener(mAnimatorListener)
            mChangeAnimSet?.addListener(mAnimatorListener)
            mChangeAnimSet?.start()
        } else {
            // Without a fade, the check text is simply shown at full alpha and any running fade is
            // dropped.
            mTvGuessSongTopicReadyCheckStyle?.let { mTvGuessSongTopicReadyCheckStyle.alpha = 1f }
            mChangeAnimSet?.cancel()
            mChangeAnimSet = null
        }
        // Cleared so that only the first update after the default state plays the fade.
        isShowDefaultState = false
    }

    // Only the side the current role picks for gets the "choose" notice
    private fun getRoleStrRes(@VoiceChatRoomRoleReason role: Int, isBlue: Boolean): Int {
        // Example: role 0 yields the undefined-style text for both sides, while role 1 yields the
        // choose notice for blue only.
        if (isBlue) {
            return when (role) {
                1 -> R.string.guess_song_topic_choose_style_notice
                else -> {
                    R.string.guess_song_topic_style_undefined
                }
            }
        } else {
            return when (role) {
                2 -> R.string.guess_song_topic_choose_style_notice
                else -> {
                    R.string.guess_song_topic_style_undefined
                }
            }
        }
    }

    /**
     * Slides view1 up by one text height and view2 from one text height below up to 0, both linear
     * over 250 ms. The start positions are reset first, so a repeated call always starts from the
     * same place.
     */
    private fun showChangeTextAnimation(
        view1: BaseTextView,
        view2: BaseTextView,
        isBlue: Boolean = true
    ) {
        view1.translationY = 0F
        view2.translationY = mTextHeight
        val animation1 = ObjectAnimator.ofFloat(
            view1,
            "translationY",
            0F,
            -mTextHeight
        )
        val animation2 = ObjectAnimator.ofFloat(
            view2,
            "translationY",
            mTextHeight,
            0F
        )
        animation1.duration = 250
        animation2.duration = 250
        // Each side cancels only its own previous slide before starting a new one.
        if (isBlue) {
            mStyleBlueAnimSet?.cancel()
            mStyleBlueAnimSet = AnimatorSet()
            mStyleBlueAnimSet?.play(animation1)?.with(animation2)
            mStyleBlueAnimSet?.interpolator = LinearInterpolator()
            mStyleBlueAnimSet?.start()
        } else {
            mStyleRedAnimSet?.cancel()
            mStyleRedAnimSet = AnimatorSet()
            mStyleRedAnimSet?.play(animation1)?.with(animation2)
            mStyleRedAnimSet?.interpolator = LinearInterpolator()
            mStyleRedAnimSet?.start()
        }
    }

    /**
     * Final state of the fade: step-one icon hidden, step-two logo opaque, and the panels at their
     * role alphas.
     */
    private fun setViewAlpha() {
        mIvGuessSongTopicReadyIconStepOne?.visibility = View.GONE
        mIvGuessSongTopicReadyIconStyleStepTwo?.alpha = 1f
        mClGuessSongTopicReadyBlueStyleStepTwo?.alpha = mTopicReadyBlueStyleStepTwoAlpha
        mClGuessSongTopicReadyRedStyleStepTwo?.apply {
            alpha = mTopicReadyRedStyleStepTwoAlpha
        }
    }

    /**
     * Any earlier binding is released before a new one is made, so only the latest binding from
     * this holder writes to the invite views. With shouldShow true but null info, the row is shown
     * without a timer binding.
     */
    fun setShowInvite(
        shouldShow: Boolean,
        wantPlayInfo: RoomWantPlayInfo?,
    ) {
        mWantPlayTimeSubscription?.unbind()
        if (shouldShow) {
            wantPlayInfo?.let {
                mWantPlayTimeSubscription =
                    it.bind(
                        1,
                        mWantPlayTimeBinder,
                        true,
                    )
            }
            inviteLayout.visibility = View.VISIBLE
            queueNumberTv.visibility = View.VISIBLE
        } else {
            inviteLayout.visibility = View.GONE
            queueNumberTv.visibility = View.GONE
        }
    }

}
