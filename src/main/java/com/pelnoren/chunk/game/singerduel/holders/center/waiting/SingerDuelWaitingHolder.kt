/*
 * Drives the singer duel waiting screen: it inflates the layout, lays out red and blue seat
 * holders for 1v1 or 2v2 mode, and renders the prepare/start button, hint, tips carousel,
 * countdowns and want-play invite strip. The presenter pushes state through the contract
 * callbacks, and each callback only rewrites view visibility, alpha, text and listeners, so the
 * last call wins. User taps flow back out: the gameplay and prepare/start buttons go to the
 * presenter, while invite and seat taps go to the game listener set through setGameListener.
 * onCreateView must run before callbacks do anything, since every view and the seat holder arrays
 * stay null until findViews fills them, and the safe calls turn earlier updates into no-ops.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.waiting

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.LoopTranslateLayout
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolder
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolderListener
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

/**
 * Acts as the view of the waiting MVP triple and as a center-area sub holder; the presenter is
 * built from the console passed in here, the model needs nothing.
 */
class SingerDuelWaitingHolder(dependencyActivity: FragmentActivity
                              , container: ViewGroup?
                              , intent: Intent?
                              , console: VoiceChatRoomConsole
) : BaseMVPFrameHolder<SingerDuelWaitingContract.IView, SingerDuelWaitingContract.IPresenter, SingerDuelWaitingContract.IModel>(dependencyActivity, container, intent)
        , SingerDuelWaitingContract.IView
        , SingerDuelCenterAreaSubHolder {

    // Inflates without attaching to the container, then binds views at once so the seat holders
    // and listeners exist as soon as the view is returned.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.holder_singer_duel_waiting, container, false)
        this.findViews(view)
        return view
    }

    // View references resolved in findViews; all stay null until onCreateView has run, which is
    // why every use goes through a safe call.
    private var singerDuelWaitingHolder_cl_root: ConstraintLayout? = null
    private var singerDuelWaitingHolder_s_seatContainer1: Space? = null
    private var singerDuelWaitingHolder_s_seatContainer2: Space? = null
    private var singerDuelWaitingHolder_tv_prepareOrStart: ColorfulTextView? = null
    private var singerDuelWaitingHolder_v_prepareOrStartBg: View? = null
    private var singerDuelWaitingHolder_ll_wantPlayInvite: LinearLayout? = null
    private var singerDuelWaitingHolder_tv_wantPlayInvite: TextView? = null
    private var singerDuelWaitingHolder_tv_waitingInviteUserCount: TextView? = null
    private var singerDuelWaitingHolder_tv_hint: TextView? = null
    // Prepare timeout label; its text and visibility come from the timeout callback, while its
    // alpha is set by the button status update.
    private var singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout: TextView? = null
    private var singerDuelWaitingHolder_iv_gameplayIntroduction: ImageView? = null
    // Animation layered on the button, shown and looping only while the button asks the user to
    // prepare, and cleared in every other state.
    private var singerDuelWaitingHolder_fsav_prepareOrStart: FixedSizeAnimationView? = null
    private var singerDuelWaitingHolder_fsav_logo: FixedSizeAnimationView? = null
    private var singerDuelWaitingHolder_iv_vs: ImageView? = null
    private var singerDuelWaitingHolder_ltl_tips: LoopTranslateLayout? = null

    // One seat holder per seat of each team, sized in findViews to half the seat ids: one per team
    // in 1v1, two in 2v2.
    private var _redTeamSeatHolders: Array<SingerDuelWaitingSeatHolder>? = null
    private var _blueTeamSeatHolders: Array<SingerDuelWaitingSeatHolder>? = null
    private var _listener: VoiceChatRoomGameHolderListener? = null
    // The auto-start animation currently running, if any; it is ended at the start of every button
    // status update so a stale animation cannot keep changing views after the new state is
    // applied.
    private var _buttonDismissAnimator: Animator? = null
    // The stored listener receives invite, seat, cancel-prepare and punish events; while it is
    // null those events are dropped.
    override fun setGameListener(listener: VoiceChatRoomGameHolderListener?) {
        this._listener = listener
    }



    // Asks each red seat holder in order and then each blue one for the avatar location of the
    // seat index, returning the first non-null answer; it returns null when no holder matches or
    // the holders have not been built yet.
    fun provideWaitingSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        var seatAvatarLocationProvider: ViewLocationProvider? = null
        _redTeamSeatHolders?.let {
            if (it.isNotEmpty()) {
                for (seatHolder in it) {
                    seatAvatarLocationProvider = seatHolder.provideSeatAvatarLocationProvider(seatIndex)
                    if (seatAvatarLocationProvider != null) {
                        break
                    }
                }
            }
        }

        // Only fall back to the blue team when no red seat matched
        if (seatAvatarLocationProvider == null) {
            _blueTeamSeatHolders?.let {
                if (it.isNotEmpty()) {
                    for (seatHolder in it) {
                        seatAvatarLocationProvider = seatHolder.provideSeatAvatarLocationProvider(seatIndex)
                        if (seatAvatarLocationProvider != null) {
                            break
                        }
                    }
                }
            }
        }

        return seatAvatarLocationProvider
    }

    // Replaces the tip carousel contents: old children are always cleared first, so a null or
    // empty array leaves the carousel empty.
    override fun onReceivedTips(tips: Array<out MultiLanguageString>?) {
        singerDuelWaitingHolder_ltl_tips?.run {
            clearChildren()
            if (tips?.isNotEmpty() == true) {
                tips.let {
                    val layoutInflater = LayoutInflater.from(context)
                    for (tip in it) {
                        // Tips whose chosen language text is empty are dropped; the tip layout is
                        // used only when its root is a TextView, otherwise that tip is skipped.
                        LangManager.instance().findValidText(tip).also { text ->
                            if (text.isNotEmpty()) {
                                layoutInflater.inflate(R.layout.part_singer_duel_tips, this, false).let {
                                    it as? TextView
                                }?.let {
                                    it.text = text
                                    addChild(it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Every seat holder of both teams is told the local user's team.
    override fun onSelfTeamChanged(@SingerDuelConfig.Team team: Int) {
        _redTeamSeatHolders?.apply {
            for (seatHolder in this) {
                seatHolder.updateSelfTeam(team)
            }
        }

        _blueTeamSeatHolders?.apply {
            for (seatHolder in this) {
                seatHolder.updateSelfTeam(team)
            }
        }
    }


    // Team 1 maps to the red holders and 2 to the blue ones; any other value binds nothing. Seats
    // are matched by position and holders past the array end get null: in 2v2 with a one-element
    // array, holder 0 binds seats[0] and holder 1 is bound to null, while seats beyond the holder
    // count are ignored.
    override fun onTeamSeatsChanged(@SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>) {
        when (team) {
            1 -> {
                _redTeamSeatHolders
            }

            2 -> {
                _blueTeamSeatHolders
            }

            else -> {
                null
            }
        }?.let {
            if (it.isNotEmpty()) {
                for (index in it.indices) {
                    it[index].bindSeat(seats.getOrNull(index))
                }
            }
        }
    }

    // Renders the prepare/start area from two statuses: hint status 3 takes over the whole area
    // for the auto-start animation and ignores the button status, otherwise the button status
    // picks one of four layouts.
    override fun onReceivedWaitingButtonStatusUpdated(@SingerDuelWaitingContract.SingerDuelWaitingHintStatus hintStatus: Int, @SingerDuelWaitingContract.SingerDuelWaitingButtonStatus buttonStatus: Int) {
        // Listeners are removed before ending so the old animation's end callback does not run;
        // ending it jumps its views to their final values before the new state is applied.
        _buttonDismissAnimator?.apply {
            removeAllListeners()
            end()
        }
        _buttonDismissAnimator = null
        // Hint status 3 hides the tips and shows the hint over the button; if the hint view is
        // missing the method returns with nothing else changed.
        if (hintStatus == 3) {
            singerDuelWaitingHolder_ltl_tips?.visibility = View.GONE
            val hintView = singerDuelWaitingHolder_tv_hint ?: return
            // A hint that is already visible means this state was entered before, so the button is
            // just hidden without replaying the animation.
            if (hintView.visibility == View.VISIBLE) {
                singerDuelWaitingHolder_v_prepareOrStartBg?.apply {
                    visibility = View.INVISIBLE
                }
                singerDuelWaitingHolder_fsav_prepareOrStart?.apply {
                    removeAllListeners()
                    clear()
                    visibility = View.GONE
                }
            } else {
                // Made visible at zero alpha so the animation built next starts from a transparent
                // hint.
                hintView.apply {
                    visibility = View.VISIBLE
                    alpha = 0f
                }
                // Taps are removed so the button cannot be pressed in this state, until a later
                // status update sets the listeners again.
                singerDuelWaitingHolder_v_prepareOrStartBg?.apply {
                    setOnClickListener(null)
                    setOnTouchListener(null)
                }
                // The built animator is started and then stored, so the field holds the newest
                // animator for the end check below.
                SingerDuelConfig.Animation.Others.buildAutoStartGameStartingAnimation(hintView, singerDuelWaitingHolder_v_prepareOrStartBg, singerDuelWaitingHolder_tv_prepareOrStart).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        // Clears the field only if it still refers to this animation, so a newer
                        // animator stored by a later call is not lost.
                        override fun onAnimationEnd(animation: Animator) {
                            if (animation == _buttonDismissAnimator) {
                                _buttonDismissAnimator = null
                            }
                        }
                    })
                    start()
                }.also {
                    _buttonDismissAnimator = it
                }
                singerDuelWaitingHolder_fsav_prepareOrStart?.apply {
                    removeAllListeners()
                    clear()
                    visibility = View.GONE
                }
            }
            return
        }

        // Any state other than hint status 3 brings the tips back, undoing the hide above.
        singerDuelWaitingHolder_ltl_tips?.visibility = View.VISIBLE
        when (buttonStatus) {
            // Button status 2: an opaque prepare button with click and press feedback plus the
            // looping reminder animation.
            2 -> {
                singerDuelWaitingHolder_tv_hint?.run {
                    visibility = View.GONE
                }
                singerDuelWaitingHolder_v_prepareOrStartBg?.apply {
                    // Scale and alpha are reset because the auto-start animation or the press
                    // listener may have left them changed.
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                    setOnClickListener(_clickListener)
                    setOnTouchListener(_prepareOrStartBgOnTouchListener)
                    visibility = View.VISIBLE
                }
                singerDuelWaitingHolder_tv_prepareOrStart?.apply {
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                    setText(R.string.guess_word_room_singer_duel_prepare)
                    visibility = View.VISIBLE
                    singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout?.alpha = 1f
                }
                singerDuelWaitingHolder_fsav_prepareOrStart?.apply {
                    setLoop(true)
                    SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_ready_remind", this)
                    visibility = View.VISIBLE
                }
            }

            // Button status 3: the same clickable button with the prepared label and without the
            // reminder animation.
            3 -> {
                singerDuelWaitingHolder_tv_hint?.run {
                    visibility = View.GONE
                }
                singerDuelWaitingHolder_v_prepareOrStartBg?.apply {
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                    visibility = View.VISIBLE
                    setOnClickListener(_clickListener)
                    setOnTouchListener(_prepareOrStartBgOnTouchListener)
                }
                singerDuelWaitingHolder_tv_prepareOrStart?.apply {
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                    setText(R.string.guess_word_room_pk_prepared)
                    visibility = View.VISIBLE
                    singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout?.alpha = 1f
                }
                singerDuelWaitingHolder_fsav_prepareOrStart?.apply {
                    removeAllListeners()
                    clear()
                    visibility = View.GONE
                }
            }

            // Button status 4: the start button, drawn at half alpha with no press feedback unless
            // hint status is 2. The click listener is set in both cases, so taps still reach the
            // presenter, which decides what a press on the dimmed button does.
            4 -> {
                singerDuelWaitingHolder_tv_hint?.visibility = View.GONE
                singerDuelWaitingHolder_v_prepareOrStartBg?.apply {
                    scaleX = 1f
                    scaleY = 1f
                    val enable = hintStatus == 2
                    if (enable) {
                        alpha = 1f
                        setOnTouchListener(_prepareOrStartBgOnTouchListener)
                    } else {
                        alpha = 0.5f
                        setOnTouchListener(null)
                    }
                    setOnClickListener(_clickListener)
                    visibility = View.VISIBLE
                }
                singerDuelWaitingHolder_tv_prepareOrStart?.apply {
                    scaleX = 1f
                    scaleY = 1f
                    val enable = hintStatus == 2
                    if (enable) {
                        alpha = 1f
                    } else {
                        alpha = 0.5f
                    }
                    setText(R.string.singer_duel_room_pk_start)
                    visibility = View.VISIBLE
                    singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout?.alpha = 1f
                }
                singerDuelWaitingHolder_fsav_prepareOrStart?.apply {
                    removeAllListeners()
                    clear()
                    visibility = View.GONE
                }
            }

            // Button statuses 0 and 1: the start hint replaces the button, which becomes INVISIBLE
            // and so keeps its layout space; the prepare timeout label is made transparent rather
            // than hidden. A button status not listed here leaves the button area as it was.
            0, 1 -> {
                singerDuelWaitingHolder_tv_hint?.run {
                    setText(R.string.singer_duel_waiting_start_hint)
                    alpha = 1f
                    visibility = View.VISIBLE
                }
                singerDuelWaitingHolder_v_prepareOrStartBg?.apply {
                    visibility = View.INVISIBLE
                    setOnClickListener(null)
                    setOnTouchListener(null)
                }
                singerDuelWaitingHolder_tv_prepareOrStart?.visibility = View.GONE
                singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout?.alpha = 0f
                singerDuelWaitingHolder_fsav_prepareOrStart?.apply {
                    removeAllListeners()
                    clear()
                    visibility = View.GONE
                }
            }
        }
    }

    // Shows the prepare timeout formatted from the remaining seconds; zero or a negative value
    // hides it. Because its alpha is set by the button status, it can be visible yet transparent.
    override fun onReceivedAutoStartGamePrepareTimeoutChanged(remainTimeSeconds: Int) {
        if (remainTimeSeconds > 0) {
            singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout?.apply {
                text = resources.getString(R.string.room_time_formatter, remainTimeSeconds)
                visibility = View.VISIBLE
            }
        } else {
            singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout?.visibility = View.GONE
        }
    }

    // Rewrites only the hint text with the remaining seconds; whether the hint shows is left to
    // the button status update.
    override fun onAutoStartGameWillStartTimeCountdownChanged(remainTimeSeconds: Int) {
        singerDuelWaitingHolder_tv_hint?.apply {
            text = resources.getString(R.string.singer_duel_waiting_auto_start_hint, remainTimeSeconds)
        }
    }

    // Hiding keeps the invite strip's layout space with INVISIBLE, but removes the user count from
    // layout and clears its text.
    override fun onReceivedShowOrHideWantPlayInviteInstructions(show: Boolean) {
        if (show) {
            singerDuelWaitingHolder_ll_wantPlayInvite?.visibility = View.VISIBLE
            singerDuelWaitingHolder_tv_waitingInviteUserCount?.visibility = View.VISIBLE
        } else {
            singerDuelWaitingHolder_ll_wantPlayInvite?.visibility = View.INVISIBLE
            singerDuelWaitingHolder_tv_waitingInviteUserCount?.apply {
                text = ""
                visibility = View.GONE
            }
        }
    }

    // While cooling, the strip and count are dimmed to half alpha and the next remind time, when
    // present, is appended after a space to the button label; otherwise both are opaque with the
    // plain label. The count text is updated in both cases.
    override fun onReceivedWantPlayInviteStatusUpdated(isCooling: Boolean, nextInviteRemindTime: String?, wantPlayUsersCount: Int) {
        if (isCooling) {
            singerDuelWaitingHolder_ll_wantPlayInvite?.alpha = 0.5f
            singerDuelWaitingHolder_tv_waitingInviteUserCount?.alpha = 0.5f
            singerDuelWaitingHolder_tv_wantPlayInvite?.apply {
                text = if (!nextInviteRemindTime.isNullOrEmpty()) {
                    resources.getString(R.string.private_chat_invitation_btn_text) + " " + nextInviteRemindTime
                } else {
                    resources.getString(R.string.private_chat_invitation_btn_text)
                }
            }
        } else {
            singerDuelWaitingHolder_ll_wantPlayInvite?.alpha = 1f
            singerDuelWaitingHolder_tv_waitingInviteUserCount?.alpha = 1f
            singerDuelWaitingHolder_tv_wantPlayInvite?.apply {
                text = resources.getString(R.string.private_chat_invitation_btn_text)
            }
        }
        singerDuelWaitingHolder_tv_waitingInviteUserCount?.apply {
            text = resources.getString(R.string.want_play_enroll_for_game_title2, wantPlayUsersCount.toString())
        }
    }

    // Forwards to the game listener; nothing happens when none is set.
    override fun onReceivedCancelPrepareInAutoStartGameInstructions() {
        _listener?.onCancelPrepareInAutoStartGame()
    }

    // Relays the punished-start failure to the game listener, again a no-op without one.
    override fun onStartGameOrPreparedFailedBecauseIsInPunish() {
        _listener?.onStartGameFailedBecauseIsInPunish()
    }

    // Resolves views, attaches listeners, loads image and animation assets, then positions the
    // seat containers and builds the seat holders for the current mode. The lazy listeners are
    // first created here.
    private fun findViews(contentView: View) {
        singerDuelWaitingHolder_cl_root = contentView.findViewById(R.id.singerDuelWaitingHolder_cl_root)
        singerDuelWaitingHolder_fsav_prepareOrStart = contentView.findViewById(R.id.singerDuelWaitingHolder_fsav_prepareOrStart)
        singerDuelWaitingHolder_ll_wantPlayInvite = contentView.findViewById<LinearLayout>(R.id.singerDuelWaitingHolder_ll_wantPlayInvite).apply {
            setOnClickListener(_clickListener)
        }
        singerDuelWaitingHolder_tv_wantPlayInvite = contentView.findViewById(R.id.singerDuelWaitingHolder_tv_wantPlayInvite)
        singerDuelWaitingHolder_tv_waitingInviteUserCount = contentView.findViewById(R.id.singerDuelWaitingHolder_tv_waitingInviteUserCount)
        singerDuelWaitingHolder_iv_gameplayIntroduction = contentView.findViewById<ImageView>(R.id.singerDuelWaitingHolder_iv_gameplayIntroduction).apply {
            setOnClickListener(_clickListener)
        }
        singerDuelWaitingHolder_fsav_logo = contentView.findViewById(R.id.singerDuelWaitingHolder_fsav_logo)
        singerDuelWaitingHolder_iv_vs = contentView.findViewById(R.id.singerDuelWaitingHolder_iv_vs)
        singerDuelWaitingHolder_s_seatContainer1 = contentView.findViewById(R.id.singerDuelWaitingHolder_s_seatContainer1)
        singerDuelWaitingHolder_s_seatContainer2 = contentView.findViewById(R.id.singerDuelWaitingHolder_s_seatContainer2)
        singerDuelWaitingHolder_tv_hint = contentView.findViewById(R.id.singerDuelWaitingHolder_tv_hint)
        singerDuelWaitingHolder_v_prepareOrStartBg = contentView.findViewById<View>(R.id.singerDuelWaitingHolder_v_prepareOrStartBg).apply {
            addOnLayoutChangeListener(_prepareOrStartBgLayoutChangeListener)
        }
        singerDuelWaitingHolder_tv_prepareOrStart = contentView.findViewById(R.id.singerDuelWaitingHolder_tv_prepareOrStart)
        singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout = contentView.findViewById(R.id.singerDuelWaitingHolder_tv_autoStartGamePrepareTimeout)
        singerDuelWaitingHolder_ltl_tips = contentView.findViewById<LoopTranslateLayout>(R.id.singerDuelWaitingHolder_ltl_tips).apply {
            setInterpolator(SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator())
        }

        // Assets are loaded by file or animation name through SingerDuelConfig rather than from
        // resource ids.
        SingerDuelConfig.Resources.displayViewBackground("music_killers_room_btn_prepare.webp", singerDuelWaitingHolder_v_prepareOrStartBg, false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_icn_question_white_44.webp", singerDuelWaitingHolder_iv_gameplayIntroduction, false)
        SingerDuelConfig.Resources.displayImageResource("music_killers_icn_vs01.webp", singerDuelWaitingHolder_iv_vs, false)
        singerDuelWaitingHolder_fsav_logo?.apply {
            setLoop(true)
            SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_logo_light", this)
        }

        // Seat ids: first half is the red team, second half the blue team
        val seatsId: IntArray
        // The mode is read once here, so the seat layout stays fixed for the life of this view.
        val is1v1Seats = _console.singerDuelGame().is1v1Mode()
        // 1v1 anchors containers 1 and 2 to the 1v1 guide views and uses only them; 2v2 anchors
        // the same two containers to the 2v2 guides and uses containers 0 to 3. The changed params
        // are assigned back, which requests a layout with the new constraints.
        if (is1v1Seats) {
            singerDuelWaitingHolder_s_seatContainer1
                    ?.layoutParams
                    ?.let {
                        it as? ConstraintLayout.LayoutParams
                    }
                    ?.apply {
                        endToStart = R.id.singerDuelWaitingHolder_s_1v1StartSeatsEnd
                    }?.also {
                        singerDuelWaitingHolder_s_seatContainer1?.apply {
                            layoutParams = it
                        }
                    }
            singerDuelWaitingHolder_s_seatContainer2
                    ?.layoutParams
                    ?.let {
                        it as? ConstraintLayout.LayoutParams
                    }
                    ?.apply {
                        startToEnd = R.id.singerDuelWaitingHolder_s_1v1EndSeatsStart
                    }?.also {
                        singerDuelWaitingHolder_s_seatContainer2?.apply {
                            layoutParams = it
                        }
                    }
            seatsId = intArrayOf(R.id.singerDuelWaitingHolder_s_seatContainer1, R.id.singerDuelWaitingHolder_s_seatContainer2)
        } else {
            singerDuelWaitingHolder_s_seatContainer1
                    ?.layoutParams
                    ?.let {
                        it as? ConstraintLayout.LayoutParams
                    }
                    ?.apply {
                        endToStart = R.id.singerDuelWaitingHolder_s_2v2StartSeatsEnd
                    }?.also {
                        singerDuelWaitingHolder_s_seatContainer1?.apply {
                            layoutParams = it
                        }
                    }
            singerDuelWaitingHolder_s_seatContainer2
                    ?.layoutParams
                    ?.let {
                        it as? ConstraintLayout.LayoutParams
                    }
                    ?.apply {
                        startToEnd = R.id.singerDuelWaitingHolder_s_2v2EndSeatsStart
                    }?.also {
                        singerDuelWaitingHolder_s_seatContainer2?.apply {
                            layoutParams = it
                        }
                    }
            seatsId = intArrayOf(R.id.singerDuelWaitingHolder_s_seatContainer0, R.id.singerDuelWaitingHolder_s_seatContainer1, R.id.singerDuelWaitingHolder_s_seatContainer2, R.id.singerDuelWaitingHolder_s_seatContainer3)
        }

        // Red takes the first half of the ids and blue the second: in 2v2 holderCount is 2, so red
        // gets containers 0 and 1 and blue 2 and 3; in 1v1 red gets container 1 and blue container
        // 2.
        val holderCount = seatsId.size / 2
        _redTeamSeatHolders = Array(holderCount) { index ->
            SingerDuelWaitingSeatHolder(is1v1Seats, singerDuelWaitingHolder_cl_root, _seatListener).apply {
                attach(seatsId[index])
            }
        }
        _blueTeamSeatHolders = Array(holderCount) { index ->
            SingerDuelWaitingSeatHolder(is1v1Seats, singerDuelWaitingHolder_cl_root, _seatListener).apply {
                attach(seatsId[index + holderCount])
            }
        }
    }

    override fun setCenterAreaSubHolderListener(listener: SingerDuelCenterAreaSubHolderListener?) {
    }

    override fun setLocationProvider(locationProvider: SingerDuelGameLocationProvider) {
    }

    // Gives press feedback by dimming the button and its label on down and move and restoring full
    // alpha on any other action. It returns false so the click listener still receives the tap.
    private val _prepareOrStartBgOnTouchListener by lazy {
        object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        singerDuelWaitingHolder_v_prepareOrStartBg?.alpha = 0.5f
                        singerDuelWaitingHolder_tv_prepareOrStart?.alpha = 0.5f
                    }
                    else -> {
                        singerDuelWaitingHolder_v_prepareOrStartBg?.alpha = 1f
                        singerDuelWaitingHolder_tv_prepareOrStart?.alpha = 1f
                    }
                }
                return false
            }
        }
    }

    // Scales the button label with the button: 18sp at a 150x40 dp button, using the smaller of
    // the width and height ratios. For a 300x60 dp button the ratios are 2 and 1.5, so the text
    // becomes 27sp. Layouts that keep the same size are ignored.
    private val _prepareOrStartBgLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val width = right - left
                val height = bottom - top
                if (width != (oldRight - oldLeft) || height != (oldBottom - oldTop)) {
                    val scale = minOf(width / DipPxConversion.dip2px(150f).toFloat(), height / DipPxConversion.dip2px(40f).toFloat())
                    val size = scale * 18f
                    singerDuelWaitingHolder_tv_prepareOrStart?.run {
                        // Deferred with post so the text size change, which requests a layout,
                        // runs after the current layout pass rather than inside it.
                        post {
                            singerDuelWaitingHolder_tv_prepareOrStart?.run {
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                            }
                        }
                    }
                }
            }
        }
    }

    // Routes taps by view identity: gameplay introduction and the prepare/start button go to the
    // presenter, the invite strip goes to the game listener; other views do nothing.
    private val _clickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == singerDuelWaitingHolder_iv_gameplayIntroduction) {
                    mPresenter.processGameplayIntroductionClicked()
                } else if (v == singerDuelWaitingHolder_v_prepareOrStartBg) {
                    mPresenter.processPrepareOrStartClicked()
                } else if (v == singerDuelWaitingHolder_ll_wantPlayInvite) {
                    _listener?.onWantPlayInviteClicked()
                }
            }
        }
    }

    // Forwards seat taps to the game listener with the same seat, member and lock values, adding
    // true as the last argument.
    private val _seatListener by lazy {
        object : SingerDuelWaitingSeatHolder.SingerDuelSeatListener {
            override fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, isLocked: Boolean) {
                _listener?.onSeatClicked(seatIndex, member, isLocked, true)
            }
        }
    }

    // The presenter receives the same console that findViews reads the seat mode from.
    override fun providePresenter(): SingerDuelWaitingContract.IPresenter {
        return SingerDuelWaitingPresenter(_console)
    }

    // Console handed in through the constructor; read for the seat mode and passed to the
    // presenter.
    private val _console: VoiceChatRoomConsole = console

    override fun provideModel(): SingerDuelWaitingContract.IModel {
        return SingerDuelWaitingModel()
    }
}
