/*
 * Builds and drives the waiting panel of the guess-word game: a video-guide icon, a rules icon, a
 * start/prepare button and an invite row with a queue count. The owner attaches it with
 * addToContainer, then pushes role and readiness through updateIdentity and updateState. These two
 * share hasManagePermission and mIdentity to decide whether the button shows, what it says, how
 * opaque it is and whether it pulses. setShowInvite binds a RoomWantPlayInfo so that its time
 * callbacks refresh the invite row, and clicks go to the optional Listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R

class GuessWordGameWaitingPageHolder(inflater: LayoutInflater, parent: ConstraintLayout?, private val mListener: Listener?) : GuessWordGamePageStateHolder {
    private val mLayout: View = inflater.inflate(R.layout.holder_guess_word_game_waiting_page, parent, false)
    private val guessWordGameWaitingPageHolder_iv_videoGuide = mLayout.findViewById<View>(R.id.guessWordGameWaitingPageHolder_iv_videoGuide) as ImageView
    private val guessWordGameWaitingPageHolder_iv_gameExplain = mLayout.findViewById<View>(R.id.guessWordGameWaitingPageHolder_iv_gameExplain) as ImageView
    private val guessWordGameWaitingPageHolder_tv_startOrPrepare = mLayout.findViewById<View>(R.id.guessWordGameWaitingPageHolder_tv_startOrPrepare) as TextView
    private val inviteLayout: LinearLayoutCompat = mLayout.findViewById(R.id.inviteLayout)
    private val inviteTv: BaseTextView = mLayout.findViewById(R.id.inviteTv)
    private val queueNumberTv: BaseTextView = mLayout.findViewById(R.id.queueNumberTv)
    /**
     * Routes each click by comparing the clicked view's identity against the four registered
     * views. Because mListener is nullable, clicks do nothing when no listener was given.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            if (v === guessWordGameWaitingPageHolder_iv_videoGuide) {
                mListener?.onVideoGuideClicked()
            } else if (v === guessWordGameWaitingPageHolder_iv_gameExplain) {
                mListener?.onGameExplainClicked()
            } else if (v === guessWordGameWaitingPageHolder_tv_startOrPrepare) {
                mListener?.onStartOrPrepareClicked()
            } else if (v === inviteLayout) {
                mListener?.onInviteClick()
            }
        }
    }
    /**
     * Assigned in the init block, which runs after the property initializers above it, so the
     * button view already exists when the animator targets it.
     */
    private val mStartButtonAnimator: ObjectAnimator
    /**
     * Cached by updateState so that updateIdentity, which may be called later, can keep the button
     * visible for managers of any identity.
     */
    private var hasManagePermission = false
    /**
     * Starts at -1 so the first updateStartOrPrepareButtonText call always sets text.
     */
    private var mCurrentTextResId = -1
    @VoiceChatRoomIdentity
    private var mIdentity = -1
    private var mWantPlayTimeSubscription: DataBindingSubscription? = null

    override fun reset() {
        updateStartOrPrepareButtonText(R.string.guess_word_room_pk_prepare)
    }

    /**
     * Moves the layout from any other parent into container. Index 0 puts it first in child order,
     * so siblings added later draw over it. Calling again with the same container does nothing.
     */
    override fun addToContainer(container: ConstraintLayout) {
        val parent = mLayout.parent
        if (parent !== container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            container.addView(mLayout, 0)
        }
    }

    override fun removeFromContainer() {
        val parent = mLayout.parent
        if (parent is ViewGroup) {
            parent.removeView(mLayout)
        }
    }

    /**
     * The button becomes visible for identity value 1 or when manage permission is already cached.
     * Repeating the same identity leaves visibility untouched.
     */
    fun updateIdentity(@VoiceChatRoomIdentity identity: Int) {
        if (mIdentity != identity) {
            mIdentity = identity
            if (identity == 1 || hasManagePermission) {
                guessWordGameWaitingPageHolder_tv_startOrPrepare.visibility = View.VISIBLE
            } else {
                guessWordGameWaitingPageHolder_tv_startOrPrepare.visibility = View.GONE
            }
        }
    }

    /**
     * Managers always get the start label. It is full opacity and pulsing only when both readiness
     * flags are true; otherwise it is dimmed to 0.3 with no pulse. Non-managers with identity 1
     * toggle between prepared and prepare. Visibility is not set in that branch, so it keeps what
     * updateIdentity applied. Any other non-manager has the button hidden.
     */
    fun updateState(hasManagePermission: Boolean, isPrepared: Boolean, preparedMemberNumCanStartGame: Boolean, allMemberPrepared: Boolean) {
        if (this.hasManagePermission != hasManagePermission) {
            this.hasManagePermission = hasManagePermission
        }
        if (hasManagePermission) { // 开始按钮
            updateStartOrPrepareButtonText(R.string.guess_word_room_pk_start)
            guessWordGameWaitingPageHolder_tv_startOrPrepare.setBackgroundResource(R.drawable.guess_button_start_70)
            guessWordGameWaitingPageHolder_tv_startOrPrepare.visibility = View.VISIBLE
            if (preparedMemberNumCanStartGame && allMemberPrepared) {
                guessWordGameWaitingPageHolder_tv_startOrPrepare.alpha = 1f
                mStartButtonAnimator.start()
            } else {
                guessWordGameWaitingPageHolder_tv_startOrPrepare.alpha = 0.3f
                mStartButtonAnimator.cancel()
            }
        } else {
            if (mIdentity == 1) {
                if (isPrepared) { // 取消准备
                    updateStartOrPrepareButtonText(R.string.guess_word_room_pk_prepared)
                    guessWordGameWaitingPageHolder_tv_startOrPrepare.setBackgroundResource(R.drawable.guess_button_cancel_70)
                    guessWordGameWaitingPageHolder_tv_startOrPrepare.alpha = 1f
                    mStartButtonAnimator.cancel()
                } else { // 准备
                    updateStartOrPrepareButtonText(R.string.guess_word_room_pk_prepare)
                    guessWordGameWaitingPageHolder_tv_startOrPrepare.setBackgroundResource(R.drawable.guess_button_start_70)
                    guessWordGameWaitingPageHolder_tv_startOrPrepare.alpha = 1f
                    mStartButtonAnimator.start()
                }
            } else {
                guessWordGameWaitingPageHolder_tv_startOrPrepare.visibility = View.GONE
                mStartButtonAnimator.cancel()
            }
        }
    }

    /**
     * Skips setText when the resource id matches the cached one. For example, repeated updateState
     * calls for a manager set the start text only once.
     */
    private fun updateStartOrPrepareButtonText(resId: Int) {
        if (mCurrentTextResId != resId) {
            mCurrentTextResId = resId
            guessWordGameWaitingPageHolder_tv_startOrPrepare.setText(resId)
        }
    }

    /**
     * 邀请上麦
     */
    fun setShowInvite(showInvite: Boolean, wantPlayInfo: RoomWantPlayInfo?) {
        // Unbinds the previous subscription first, so an earlier info object stops driving the
        // invite row. If showInvite is true but wantPlayInfo is null, the row is shown with
        // whatever text it last held.
        mWantPlayTimeSubscription?.unbind()
        if (showInvite) {
            if (wantPlayInfo != null) {
                mWantPlayTimeSubscription = wantPlayInfo.bind(1, mWantPlayTimeBinder, true)
            }
            inviteLayout.visibility = View.VISIBLE
            queueNumberTv.visibility = View.VISIBLE
        } else {
            inviteLayout.visibility = View.GONE
            queueNumberTv.visibility = View.GONE
        }
    }

    private val mWantPlayTimeBinder: RoomWantPlayInfo.RoomWantPlayInfoTimeBinder = object : RoomWantPlayInfo.RoomWantPlayInfoTimeBinder {
        override fun onWantPlayInfoTimeUpdated(info: RoomWantPlayInfo, time: String?) {
            // A positive gap between nextInviteTime and the server-adjusted clock means inviting
            // is still cooling down. Both views dim to 0.5 and the label gets info.showTime
            // appended; once the gap reaches zero or less, full opacity and the plain label
            // return.
            if (info.nextInviteTime - TimeFormat.getServerTimeMillisByLocal() > 0) {
                inviteLayout.alpha = 0.5f
                queueNumberTv.alpha = 0.5f
                val string = inviteTv.resources.getString(R.string.private_chat_invitation_btn_text)
                val showTime = info.showTime
                inviteTv.text = "$string $showTime"
            } else {
                inviteLayout.alpha = 1.0f
                queueNumberTv.alpha = 1.0f
                inviteTv.setText(R.string.private_chat_invitation_btn_text)
            }
            // Refreshed on every callback, whichever branch ran, with info.total as the formatted
            // argument.
            queueNumberTv.text = queueNumberTv.resources.getString(R.string.want_play_enroll_for_game_title2, info.total.toString())
        }
    }

    /**
     * Callbacks dispatched from mClickListener, one per clickable view.
     */
    interface Listener {
        fun onVideoGuideClicked()

        fun onGameExplainClicked()

        fun onStartOrPrepareClicked()

        fun onInviteClick()
    }

    init {
        guessWordGameWaitingPageHolder_iv_videoGuide.setOnClickListener(mClickListener)
        guessWordGameWaitingPageHolder_iv_gameExplain.setOnClickListener(mClickListener)
        guessWordGameWaitingPageHolder_tv_startOrPrepare.setOnClickListener(mClickListener)
        // Each cycle scales the button from 1.0 up to 1.06 and back on both axes over 800 ms. With
        // INFINITE and RESTART it pulses until updateState cancels it.
        mStartButtonAnimator = ObjectAnimator.ofPropertyValuesHolder(guessWordGameWaitingPageHolder_tv_startOrPrepare, PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.06f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.06f, 1.0f))
        mStartButtonAnimator.duration = 800
        mStartButtonAnimator.repeatCount = ObjectAnimator.INFINITE
        mStartButtonAnimator.repeatMode = ObjectAnimator.RESTART
        inviteLayout.setOnClickListener(mClickListener)
    }
}
