/*
 * Builds and drives one seat view in the singer duel room: it inflates a seat layout for a weakly
 * held ConstraintLayout and mirrors a bound seat entity, and the member sitting in it, onto the
 * avatar, nickname, seat-number, microphone, HP, hand-card and state views. bindSeat subscribes a
 * SeatBinder to the seat. When that seat reports a user change, processUserChanged subscribes a
 * UserBinder to the member. Each binder forwards callbacks through a weak reference to the
 * holder's process and update methods, and both subscription queues are unbound and emptied before
 * rebinding. Selection highlights come from updateSelectedStatus and the viewer's team from
 * updateSelfTeam, while attach and detach place the root view under a given top anchor.
 */
package com.pelnoren.chunk.game.singerduel.holders.seat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.GuessWordSeatSpeakingView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * The container is kept only through a WeakReference, so the holder does not keep it alive.
 * is1v1Mode turns off the selection highlights and the microphone-mode text. The listener receives
 * clicks on the three clickable seat views.
 */
class SingerDuelSeatHolder(val is1v1Mode: Boolean, container: ConstraintLayout, listener: SingerDuelSeatListener) {

    /**
     * Each call carries the bound seat's index, the member currently bound (null for an empty
     * seat) and the seat's lock flag, all read at click time.
     */
    interface SingerDuelSeatListener {
        fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, isLocked: Boolean)
    }

    /**
     * If the container has been collected, attach still removes the root from its old parent but
     * adds it nowhere.
     */
    private val _containerRef: WeakReference<ConstraintLayout?> = WeakReference(container)
    /**
     * Built once on first use and reused for every avatar load, with the default head drawable as
     * its placeholder.
     */
    private val _avatarDisplayOptions: DisplayImageOptions by lazy { LoadImageUtils.getBuilder(R.drawable.public_default_head).build() }

    /**
     * A single SeatBinder is reused across every bindSeat call; it reaches back to this holder
     * only through a weak reference.
     */
    private val _seatBinder: SeatBinder by lazy { SeatBinder(this) }
    /**
     * Holds the subscriptions made to the currently bound seat, so the next bindSeat can unbind
     * every one of them before switching. LinkedBlockingQueue is unbounded, so offer never fails.
     */
    private val _seatBindingSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy { LinkedBlockingQueue<DataBindingSubscription>() }
    /**
     * A single UserBinder is reused for every member that sits in the bound seat.
     */
    private val _userBinder: UserBinder by lazy { UserBinder(this) }
    /**
     * Holds the subscriptions to the current member; processUserChanged drains it before it
     * subscribes to a different member.
     */
    private val _userBindingSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy { LinkedBlockingQueue<DataBindingSubscription>() }

    /**
     * 13dp converted to pixels once, used as the width and height of the beginner icon.
     */
    private val _dip13 by lazy { DipPxConversion.dip2px(13f) }
    private val _listener: SingerDuelSeatListener = listener

    //region 子View
    private val _root: View = LayoutInflater.from(container.context).inflate(R.layout.holder_singer_duel_seat, container, false)
    /**
     * Every child view below is looked up once from the inflated root at construction, so the
     * layout must contain each of these ids.
     */
    private val singerDuelSeatHolder_gwssv_speaking: GuessWordSeatSpeakingView = _root.findViewById(R.id.singerDuelSeatHolder_gwssv_speaking)
    private val singerDuelSeatHolder_v_handCards: View = _root.findViewById(R.id.singerDuelSeatHolder_v_handCards)
    private val singerDuelSeatHolder_pav_avatar: PendantAvatarView = _root.findViewById(R.id.singerDuelSeatHolder_pav_avatar)
    private val singerDuelSeatHolder_iv_escaped: ImageView = _root.findViewById(R.id.singerDuelSeatHolder_iv_escaped)
    private val singerDuelSeatHolder_fsav_animation: FixedSizeAnimationView = _root.findViewById(R.id.singerDuelSeatHolder_fsav_animation)
    private val singerDuelSeatHolder_fsav_playing: FixedSizeAnimationView = _root.findViewById(R.id.singerDuelSeatHolder_fsav_playing)
    /**
     * This guideline and the next one anchor the selection arrow. bindSeat constrains the arrow to
     * one or the other depending on the seat's team.
     */
    private val singerDuelSeatHolder_gl_leftArrowEndAnchor: Guideline = _root.findViewById(R.id.singerDuelSeatHolder_gl_leftArrowEndAnchor)
    private val singerDuelSeatHolder_gl_rightArrowStartAnchor: Guideline = _root.findViewById(R.id.singerDuelSeatHolder_gl_rightArrowStartAnchor)
    /**
     * Shows the looping selection arrow; refreshSelectStatus loads and clears it, and bindSeat
     * mirrors it for team 1.
     */
    private val singerDuelSeatHolder_fsav_arrow: FixedSizeAnimationView = _root.findViewById(R.id.singerDuelSeatHolder_fsav_arrow)
    /**
     * Eliminated tag, coloured per team and faded in when the seat game state becomes 2.
     */
    private val singerDuelSeatHolder_tv_eliminated: TextView = _root.findViewById(R.id.singerDuelSeatHolder_tv_eliminated)
    private val singerDuelSeatHolder_tv_reconnecting: TextView = _root.findViewById(R.id.singerDuelSeatHolder_tv_reconnecting)
    private val singerDuelSeatHolder_tv_gameState: TextView = _root.findViewById(R.id.singerDuelSeatHolder_tv_gameState)
    private val singerDuelSeatHolder_iv_waiting: ImageView = _root.findViewById(R.id.singerDuelSeatHolder_iv_waiting)
    private val singerDuelSeatHolder_iv_prepared: ImageView = _root.findViewById(R.id.singerDuelSeatHolder_iv_prepared)
    private val singerDuelSeatHolder_iv_inBlacklist: ImageView = _root.findViewById(R.id.singerDuelSeatHolder_iv_inBlacklist)
    /**
     * Overlay shown over the avatar while the seat is dying. _dyingAnimator runs on it, and the
     * HP-decrease listener animates it too.
     */
    private val singerDuelSeatHolder_iv_dyingMongolia: ImageView = _root.findViewById(R.id.singerDuelSeatHolder_iv_dyingMongolia)
    /**
     * Hidden and shown together with the nickname, so an empty seat collapses the gap above the
     * seat-number row.
     */
    private val singerDuelSeatHolder_s_space0: Space = _root.findViewById(R.id.singerDuelSeatHolder_s_space0)
    private val singerDuelSeatHolder_nv_nickname: NicknameView = _root.findViewById(R.id.singerDuelSeatHolder_nv_nickname)
    private val singerDuelSeatHolder_v_seatNoAndMicBg: View = _root.findViewById(R.id.singerDuelSeatHolder_v_seatNoAndMicBg)
    private val singerDuelSeatHolder_tv_seatNo: TextView = _root.findViewById(R.id.singerDuelSeatHolder_tv_seatNo)
    private val singerDuelSeatHolder_tv_microphoneStatus: TextView = _root.findViewById(R.id.singerDuelSeatHolder_tv_microphoneStatus)
    private val singerDuelSeatHolder_tv_join: TextView = _root.findViewById(R.id.singerDuelSeatHolder_tv_join)
    /**
     * Parent of the HP and hand-card views. Its visibility also decides whether HP changes are
     * animated or simply redrawn.
     */
    private val singerDuelSeatHolder_cl_hpArea: ConstraintLayout = _root.findViewById(R.id.singerDuelSeatHolder_cl_hpArea)
    private val singerDuelSeatHolder_v_hpBackground: View = _root.findViewById(R.id.singerDuelSeatHolder_v_hpBackground)
    private val singerDuelSeatHolder_v_handCardsCount: View = _root.findViewById(R.id.singerDuelSeatHolder_v_handCardsCount)
    /**
     * The three empty and three full slot icons are indexed 0 to 2. Full icons are shown or hidden
     * only through alpha, and findFullHPView maps an index to them, so at most three HP points can
     * be drawn.
     */
    private val singerDuelSeatHolder_v_hpEmptyIcon0: View = _root.findViewById(R.id.singerDuelSeatHolder_v_hpEmptyIcon0)
    private val singerDuelSeatHolder_v_hpEmptyIcon1: View = _root.findViewById(R.id.singerDuelSeatHolder_v_hpEmptyIcon1)
    private val singerDuelSeatHolder_v_hpEmptyIcon2: View = _root.findViewById(R.id.singerDuelSeatHolder_v_hpEmptyIcon2)
    private val singerDuelSeatHolder_v_hpFullIcon0: View = _root.findViewById(R.id.singerDuelSeatHolder_v_hpFullIcon0)
    private val singerDuelSeatHolder_v_hpFullIcon1: View = _root.findViewById(R.id.singerDuelSeatHolder_v_hpFullIcon1)
    private val singerDuelSeatHolder_v_hpFullIcon2: View = _root.findViewById(R.id.singerDuelSeatHolder_v_hpFullIcon2)
    //endregion

    private val _clickListener: View.OnClickListener = object : OnBaseClickListener() {
        // Only the avatar, the waiting image and the join text trigger the callback. Nothing
        // happens while no seat is bound.
        override fun onBaseClick(v: View) {
            // The avatar is kept at alpha 0 on an empty seat, but a transparent view still
            // receives clicks, so either view can deliver the click.
            val shouldPerformClick = v == singerDuelSeatHolder_pav_avatar || v == singerDuelSeatHolder_iv_waiting || v == singerDuelSeatHolder_tv_join
            if (shouldPerformClick) {
                _bindingSeat?.let {
                    _listener.onSeatClicked(it.seatIndex, _bindingUser, it.isLocked)
                }
            }
        }
    }

    /**
     * Listener for one-shot skill hits: when the animation ends it clears the shared animation
     * view, which also removes this listener.
     */
    private val _oncePlayAnimatorListener: EffectAnimationListener = object : EffectAnimationListenerAdapter() {
        override fun onAnimationEnd() {
            clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
        }
    }

    /**
     * Listener attached for the injury slash. On start it plays the sound effect and runs the
     * avatar and overlay hit animations; on end it clears the view and calls refreshHP, so the
     * full icons settle on the seat's current HP.
     */
    private val _hpDecreasedAnimatorListener: EffectAnimationListener = object : EffectAnimationListenerAdapter() {
        override fun onAnimationStart() {
            SingerDuelGameModule.soundPool()?.playEffect(17)
            SingerDuelConfig.Animation.Others.buildHPDecreaseAvatarMongoliaAnimation(singerDuelSeatHolder_iv_dyingMongolia).start()
            SingerDuelConfig.Animation.Others.buildHPDecreaseAvatarAnimation(singerDuelSeatHolder_pav_avatar).start()
        }

        override fun onAnimationEnd() {
            clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
            refreshHP()
        }
    }

    /**
     * Built once in init on the dying overlay and reused. refreshDyingMongoliaState starts it
     * while dying and ends it otherwise.
     */
    private val _dyingAnimator: Animator

    //region 座位数据相关
    @SingerDuelConfig.Team
    private var _selfTeam: Int = 0

    /**
     * Compared by reference in updateSelectedStatus, so a new array with the same seats still
     * counts as a change.
     */
    private var _selectableSeats: Array<SingerDuelSeatEntity>? = null
    private var _selectedSeat: SingerDuelSeatEntity? = null

    /**
     * Currently bound seat. Almost every refresh method reads from it rather than from its
     * callback arguments.
     */
    private var _bindingSeat: SingerDuelSeatEntity? = null
    /**
     * Member last subscribed to. processUserChanged compares against it to skip resubscribing the
     * same member.
     */
    private var _bindingUser: VoiceChatRoomMemberEntity? = null

    /**
     * True only while the seat game state is 1. refreshDyingMongoliaState turns it into overlay
     * visibility.
     */
    private var _isDying: Boolean = false

    /**
     * HP fade-in set that is still running. Its own end listener clears it, and it is ended early
     * whenever HP display is toggled.
     */
    private var _hpFadeInAnimatin: Animator? = null
    /**
     * Running eliminated-tag fade-in, cancelled on every seat game-state change so an old fade
     * cannot finish over a new state.
     */
    private var _obsoletedTagFadeInAnimation: Animator? = null
    //endregion

    init {
        // Only these three views get the click listener.
        singerDuelSeatHolder_pav_avatar.setOnClickListener(_clickListener)
        singerDuelSeatHolder_iv_waiting.setOnClickListener(_clickListener)
        singerDuelSeatHolder_tv_join.setOnClickListener(_clickListener)
        // The overlay image is loaded once here. Later code only toggles its visibility and
        // animates it.
        SingerDuelConfig.Resources.displayImageResource("music_killers_img_die01.webp", singerDuelSeatHolder_iv_dyingMongolia, false)
        _dyingAnimator = SingerDuelConfig.Animation.Others.buildDyingMongoliaAnimation(singerDuelSeatHolder_iv_dyingMongolia)
    }

    /**
     * If the root is already in the container, only its topToTop constraint is updated. Otherwise
     * it is removed from any other parent and added to the container. Existing ConstraintLayout
     * params are reused so that constraints set elsewhere survive; anything else is replaced by
     * MATCH_PARENT by WRAP_CONTENT params.
     */
    fun attach(topAnchorId: Int) {
        val curContainer = _containerRef.get()
        val viewParent = _root.parent
        // Reference comparison: a null parent, or a parent that is not this container, takes the
        // re-add path.
        if (viewParent != curContainer) {
            if (viewParent is ViewGroup) {
                // Android refuses to add a view that still has a parent, so the root must leave
                // its old parent before addView.
                viewParent.removeView(_root)
            }
            val rawParams = _root.layoutParams
            val layoutParams: ConstraintLayout.LayoutParams = if (rawParams is ConstraintLayout.LayoutParams) {
                rawParams
            } else {
                ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // Pins the root's top to the top of the anchor view, which must be a sibling inside
            // the same ConstraintLayout.
            layoutParams.topToTop = topAnchorId
            // Reassigning the params makes the view request a new layout with the changed
            // constraint.
            _root.layoutParams = layoutParams
            curContainer?.addView(_root)
        } else {
            // Same constraint update as above, without removing and re-adding a view that is
            // already in place.
            val rawParams = _root.layoutParams
            val layoutParams: ConstraintLayout.LayoutParams = if (rawParams is ConstraintLayout.LayoutParams) {
                rawParams
            } else {
                ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            }
            layoutParams.topToTop = topAnchorId
            _root.layoutParams = layoutParams
        }
    }

    /**
     * Only removes the root from its parent. Seat and user subscriptions stay active, so a later
     * attach shows current state without rebinding.
     */
    fun detach() {
        val viewParent = _root.parent
        if (viewParent is ViewGroup) {
            viewParent.removeView(_root)
        }
    }

    /**
     * Returns the hand-card view only when asked for the bound seat's index, and null for any
     * other index or when no seat is bound. A caller can therefore ask every holder and use the
     * one answer that is not null.
     */
    fun provideHandCardsView(seatIndex: Int): View? {
        if(seatIndex == _bindingSeat?.seatIndex){
            return singerDuelSeatHolder_v_handCards
        }
        return null
    }

    /**
     * Creates a new provider around the avatar's inner view on each matching call; other indexes
     * give null.
     */
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        return if (seatIndex == _bindingSeat?.seatIndex) {
            ViewLocationProvider(singerDuelSeatHolder_pav_avatar.avatarView)
        } else {
            null
        }
    }

    /**
     * The join button is refreshed only when the team actually changes.
     */
    fun updateSelfTeam(@SingerDuelConfig.Team team: Int) {
        if (_selfTeam != team) {
            _selfTeam = team
            refreshJoinBtnState()
        }
    }

    /**
     * Clears the shared animation view first, replacing whatever was there, including a looping
     * selection highlight, then plays the named resource once. When it ends, the listener clears
     * the view again, so that highlight stays gone until refreshSelectStatus runs again.
     */
    fun playCardSkillHitSeatAnimation(resourceName: String) {
        clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
        singerDuelSeatHolder_fsav_animation.setLoop(false)
        singerDuelSeatHolder_fsav_animation.addAnimationListener(_oncePlayAnimatorListener)
        SingerDuelConfig.Resources.displayLottieResourceWithConfig(resourceName, singerDuelSeatHolder_fsav_animation)
    }

    /**
     * With no bound seat this is false for every index, since null never equals an Int.
     */
    fun isBindingSeat(seatIndex: Int): Boolean {
        return _bindingSeat?.seatIndex == seatIndex
    }

    /**
     * Equal seats are skipped, so rebinding the same seat keeps existing subscriptions. Otherwise
     * every old seat subscription is unbound, the new seat's team picks the arrow side and the HP
     * art, and fresh subscriptions are stored. Binding null only unbinds and refreshes the
     * selection; the user and HP views keep their last content.
     */
    fun bindSeat(seat: SingerDuelSeatEntity?) {
        if (seat == _bindingSeat) {
            return
        }
        _seatBindingSubscriptions.forEach {
            it.unbind()
        }
        _seatBindingSubscriptions.clear()
        _bindingSeat = seat
        seat?.let {
            val hpBgResName: String
            val hpResName: String
            // Team 1 puts the arrow after the right guideline and mirrors it with rotationY 180.
            // Every other team puts it before the left guideline, unmirrored. Setting -1 clears
            // the opposite constraint so the arrow is held to one side only.
            if (it.seatTeam == 1) {
                (singerDuelSeatHolder_fsav_arrow.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    endToStart = -1
                    startToEnd = singerDuelSeatHolder_gl_rightArrowStartAnchor.id
                    // Assigning the params back to the view applies the edited constraints.
                    singerDuelSeatHolder_fsav_arrow.layoutParams = this
                }
                singerDuelSeatHolder_fsav_arrow.rotationY = 180f

                hpBgResName = "music_killers_room_red_hp_bg.webp"
                hpResName = "music_killers_room_red_hp.webp"
            } else {
                (singerDuelSeatHolder_fsav_arrow.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    endToStart = singerDuelSeatHolder_gl_leftArrowEndAnchor.id
                    startToEnd = -1
                    singerDuelSeatHolder_fsav_arrow.layoutParams = this
                }
                singerDuelSeatHolder_fsav_arrow.rotationY = 0f

                hpBgResName = "music_killers_room_blue_hp_bg.webp"
                hpResName = "music_killers_room_blue_hp.webp"
            }
            // Only the background and the full icons change with the team. All three empty slots
            // use the same image for every team.
            SingerDuelConfig.Resources.displayViewBackground(hpBgResName, singerDuelSeatHolder_v_hpBackground, false)
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_null_hp.webp", singerDuelSeatHolder_v_hpEmptyIcon2, false)
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_null_hp.webp", singerDuelSeatHolder_v_hpEmptyIcon1, false)
            SingerDuelConfig.Resources.displayViewBackground("music_killers_room_null_hp.webp", singerDuelSeatHolder_v_hpEmptyIcon0, false)
            SingerDuelConfig.Resources.displayViewBackground(hpResName, singerDuelSeatHolder_v_hpFullIcon2, false)
            SingerDuelConfig.Resources.displayViewBackground(hpResName, singerDuelSeatHolder_v_hpFullIcon1, false)
            SingerDuelConfig.Resources.displayViewBackground(hpResName, singerDuelSeatHolder_v_hpFullIcon0, false)

            // One subscription per key, passed as-is to the seat entity with this holder's
            // SeatBinder. Each is queued so the next bindSeat can unbind it.
            _seatBindingSubscriptions.offer(it.bind(1, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(4, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(8, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(3, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(2, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(6, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(7, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(9, _seatBinder, true))
            _seatBindingSubscriptions.offer(it.bind(11, _seatBinder, true))
        }
        // Runs even when seat is null, so the highlights match the new bound index. With no seat
        // that index is -1.
        refreshSelectStatus()
    }

    /**
     * Reference checks only: the highlights are refreshed when either argument is a different
     * instance, even if the contents are equal.
     */
    fun updateSelectedStatus(selectableSeats: Array<SingerDuelSeatEntity>?, selectedSeat: SingerDuelSeatEntity?) {
        if (_selectableSeats !== selectableSeats || _selectedSeat !== selectedSeat) {
            _selectableSeats = selectableSeats
            _selectedSeat = selectedSeat
            refreshSelectStatus()
        }
    }

    /**
     * Decision table for the arrow and the shared animation view, in looping mode. In 1v1 mode
     * both are always cleared. If a seat is selected, the arrow is cleared; the bound seat then
     * shows "singerduel_selected" if it is the selected one, "singerduel_select" if it is still
     * selectable, and nothing otherwise. If nothing is selected, a selectable bound seat shows
     * both the arrow and "singerduel_select". Example: selected null, selectable seats 2 and 5,
     * bound seat 5 gives arrow and select loop.
     */
    private fun refreshSelectStatus() {
        if (is1v1Mode) {
            clearLottieAnimation(singerDuelSeatHolder_fsav_arrow)
            clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
            return
        }
        val selectedSeat = _selectedSeat
        val selectableSeats = _selectableSeats
        val bindingSeat = _bindingSeat
        // With no bound seat the index is -1, which matches only a seat whose own index is -1.
        val bindingSeatIndex = bindingSeat?.seatIndex ?: -1
        if (selectedSeat != null) {
            clearLottieAnimation(singerDuelSeatHolder_fsav_arrow)
            // Each branch clears the animation view before loading a resource, dropping any
            // one-shot listener left on it.
            if (selectedSeat.seatIndex == bindingSeatIndex) {
                clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
                SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_selected", singerDuelSeatHolder_fsav_animation)
                singerDuelSeatHolder_fsav_animation.setLoop(true)
            } else {
                // A null selectable array counts as no seat being selectable.
                val isSelectable = selectableSeats?.any { it.seatIndex == bindingSeatIndex } ?: false
                if (isSelectable) {
                    clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
                    SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_select", singerDuelSeatHolder_fsav_animation)
                    singerDuelSeatHolder_fsav_animation.setLoop(true)
                } else {
                    clearLottieAnimation(singerDuelSeatHolder_fsav_arrow)
                    clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
                }
            }
        } else {
            val isSelectable = selectableSeats?.any { it.seatIndex == bindingSeatIndex } ?: false
            if (isSelectable) {
                clearLottieAnimation(singerDuelSeatHolder_fsav_arrow)
                SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_select_arrow", singerDuelSeatHolder_fsav_arrow)
                singerDuelSeatHolder_fsav_arrow.setLoop(true)

                clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
                SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_select", singerDuelSeatHolder_fsav_animation)
                singerDuelSeatHolder_fsav_animation.setLoop(true)
            } else {
                clearLottieAnimation(singerDuelSeatHolder_fsav_arrow)
                clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
            }
        }
    }

    /**
     * A locked seat shows the lock icon and an open seat shows the sofa icon on the waiting image.
     * Lock state also decides whether the join button can appear, so the join button is refreshed
     * too.
     */
    private fun processLockStatusChanged(isLocked: Boolean) {
        if (isLocked) {
            singerDuelSeatHolder_iv_waiting.setImageResource(R.drawable.chatroom_icn_lock_110)
        } else {
            singerDuelSeatHolder_iv_waiting.setImageResource(R.drawable.chatroom_icn_sofa)
        }
        refreshJoinBtnState()
    }

    /**
     * Called by the seat binder. A different member, or a null member even when already null,
     * drops every old user subscription. A null member resets all user-driven views directly,
     * because no subscription will report for it. A non-null member gets ten new subscriptions.
     * Re-reporting the same non-null member does nothing.
     */
    private fun processUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
        if (curUser != _bindingUser || curUser == null) {
            _userBindingSubscriptions.forEach {
                it.unbind()
            }
            _userBindingSubscriptions.clear()

            _bindingUser = curUser
            if (curUser == null) {
                // Resets each user-driven view to its empty state. updateOfflineStatus(1) only
                // hides the reconnecting text.
                updateBaseInformation(null)
                updatePendant(null)
                updateOfflineStatus(1)
                updatePreparedStatus(false)
                updateInBlacklistStatus(false)
                updateOwnerStatus(false, false)
                updateSpeakingStatus(false)
                updateBeginnerState(false)

            } else {
                // Subscriptions to the member's keys, passed through unchanged with the shared
                // UserBinder. All ten are queued for unbinding when the member changes.
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                1,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                2,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                4,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                5,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                6,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                7,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                8,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                9,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                11,
                                _userBinder,
                                true
                        )
                )
                _userBindingSubscriptions.offer(
                        curUser.bind(
                                13,
                                _userBinder,
                                true
                        )
                )
            }
        }
    }

    //region VoiceChatRoomMemberBinder 相关
    private fun updateBaseInformation(user: VoiceChatRoomMemberEntity?) {
        // A null user puts the seat into its empty look: avatar cleared, nickname and spacer gone,
        // seat number without the owner or admin label, microphone cleared, reconnecting hidden.
        // The waiting image and avatar swap through alpha, so layout does not shift. The avatar
        // alpha is set after showOrHideReconnectingView, so within this call the 0 is final.
        if (user == null) {
            singerDuelSeatHolder_pav_avatar.displayAvatarByCustomOptions(null, null)
            singerDuelSeatHolder_s_space0.visibility = View.GONE
            singerDuelSeatHolder_nv_nickname.visibility = View.GONE
            singerDuelSeatHolder_tv_seatNo.text = provideSeatNoDisplayText(false, false)
            clearMicrophoneStatus()
            singerDuelSeatHolder_v_seatNoAndMicBg.setBackgroundResource(provideSeatNoDisplayBgRes(false, false))

            showOrHideReconnectingView(false)

            singerDuelSeatHolder_iv_waiting.alpha = 1f
            singerDuelSeatHolder_pav_avatar.alpha = 0f
            singerDuelSeatHolder_gwssv_speaking.visibility = View.INVISIBLE
        } else {
            // Unlike the empty path, this path leaves the seat-number text alone;
            // updateOwnerStatus sets it from its own callback.
            singerDuelSeatHolder_pav_avatar.displayAvatarByCustomOptions(user.portrait, _avatarDisplayOptions)
            singerDuelSeatHolder_s_space0.visibility = View.VISIBLE
            singerDuelSeatHolder_nv_nickname.visibility = View.VISIBLE
            singerDuelSeatHolder_nv_nickname.setNickname(user)

            singerDuelSeatHolder_iv_waiting.alpha = 0f
            singerDuelSeatHolder_pav_avatar.alpha = 1f
            singerDuelSeatHolder_gwssv_speaking.visibility = View.VISIBLE
        }
        // Reads the bound seat's user rather than the argument, so the join button follows the
        // seat entity.
        refreshJoinBtnState()
    }

    private fun updatePendant(pendantUrl: String?) {
        singerDuelSeatHolder_pav_avatar.displayPendant(pendantUrl)
    }

    /**
     * State 1 only hides the reconnecting text. State 2 also resets the seat to the empty look.
     * Every other value shows the reconnecting text. Each path ends in
     * refreshAvatarAndPendantAlpha through showOrHideReconnectingView.
     */
    private fun updateOfflineStatus(@GuessWordMemberState state: Int) {
        when (state) {
            1 -> {
                showOrHideReconnectingView(false)
            }
            2 -> {
                updateBaseInformation(null)
                showOrHideReconnectingView(false)
            }
            else -> showOrHideReconnectingView(true)
        }
    }

    /**
     * Owner takes priority over admin for both the label and the badge background. Neither shows
     * the one-based seat number.
     */
    private fun updateOwnerStatus(isOwner: Boolean, isAdmin: Boolean) {
        singerDuelSeatHolder_tv_seatNo.text = provideSeatNoDisplayText(isOwner, isAdmin)
        singerDuelSeatHolder_v_seatNoAndMicBg.setBackgroundResource(provideSeatNoDisplayBgRes(isOwner, isAdmin))
    }

    /**
     * Controls only alpha. Visibility comes separately from
     * processShouldDisplayPreparedStateUpdated, so the icon is seen only when both allow it.
     */
    private fun updatePreparedStatus(isPrepared: Boolean) {
        singerDuelSeatHolder_iv_prepared.alpha = if (isPrepared) 1f else 0f
    }

    /**
     * Driven by the seat binder, while the prepared value itself arrives through the user binder.
     */
    private fun processShouldDisplayPreparedStateUpdated(shouldDisplay: Boolean) {
        singerDuelSeatHolder_iv_prepared.visibility = if (shouldDisplay) View.VISIBLE else View.GONE
    }

    private fun updateInBlacklistStatus(isInBlacklist: Boolean) {
        singerDuelSeatHolder_iv_inBlacklist.visibility = if (isInBlacklist) View.VISIBLE else View.GONE
    }

    private fun updateSpeakingStatus(isSpeaking: Boolean) {
        singerDuelSeatHolder_gwssv_speaking.setIsSpeaking(isSpeaking)
    }

    /**
     * Skipped entirely when the seat reports that its user is not in the seat. With no bound seat
     * the check still passes, because null is not true. The icon sits to the right of the seat
     * number at 12dp. It is half transparent when the microphone is forbidden or closed.
     */
    private fun updateMicrophoneStatus(isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
        if (_bindingSeat?.isUserNotInSeat != true) {
            val drawableResId = if (isForbidden || isClosed) {
                R.drawable.public_icn_micoff_white_36
            } else {
                R.drawable.public_icn_micon_white_36
            }
            val drawable = ContextCompat.getDrawable(singerDuelSeatHolder_tv_seatNo.context, drawableResId)
                    ?.apply {
                        setBounds(0, 0, DipPxConversion.dip2px(12f), DipPxConversion.dip2px(12f))
                        // mutate() comes before the alpha change, so dimming this icon does not
                        // change other drawables loaded from the same resource.
                        mutate()
                        alpha = if (isForbidden || isClosed) 127 else 255
                    }
            singerDuelSeatHolder_tv_seatNo.setCompoundDrawables(
                    null, null, drawable, null
            )

            // The text below the seat number shows only in team mode. Forbidden or closed wins
            // over team voice, and team voice wins over all.
            if (!is1v1Mode) {
                singerDuelSeatHolder_tv_microphoneStatus.setText(
                        if (isForbidden || isClosed) {
                            R.string.singer_duel_mic_mode_close
                        } else if (isTeamVoice) {
                            R.string.singer_duel_mic_mode_team
                        } else {
                            R.string.singer_duel_mic_mode_all
                        }
                )
            }
        }
    }

    /**
     * Removes both the icon and the mode text. Used for empty seats and for seat user states 1 and
     * 2.
     */
    private fun clearMicrophoneStatus() {
        singerDuelSeatHolder_tv_seatNo.setCompoundDrawables(null, null, null, null)
        singerDuelSeatHolder_tv_microphoneStatus.text = ""
    }

    /**
     * 更新是否是新手
     */
    private fun updateBeginnerState(isBeginner: Boolean) {
        // Swaps the nickname's classification icon for the beginner icon, so the two never show
        // together.
        if (isBeginner) {
            val drawable = ContextCompat.getDrawable(singerDuelSeatHolder_nv_nickname.context, R.drawable.public_icn_tiro_seedling)?.apply {
                setBounds(0, 0, _dip13, _dip13)
            }
            singerDuelSeatHolder_nv_nickname.setExtraIcon(drawable)
            singerDuelSeatHolder_nv_nickname.setClassificationIconEnabled(false)
        } else {
            singerDuelSeatHolder_nv_nickname.setExtraIcon(null)
            singerDuelSeatHolder_nv_nickname.setClassificationIconEnabled(true)
        }
    }
    //endregion

    private fun showOrHideReconnectingView(isShow: Boolean) {
        // Afterwards the avatar alpha and greyscale are reapplied from the bound seat.
        if (isShow) {
            singerDuelSeatHolder_tv_reconnecting.visibility = View.VISIBLE
        } else {
            singerDuelSeatHolder_tv_reconnecting.visibility = View.GONE
        }
        refreshAvatarAndPendantAlpha()
    }

    /**
     * Owner label first, then admin label, otherwise the one-based seat number; seatIndex 0 shows
     * "1". An empty string is used when no seat is bound.
     */
    private fun provideSeatNoDisplayText(isOwner: Boolean, isAdmin: Boolean) = when {
        isOwner -> _root.context.getString(R.string.guess_word_room_owner)
        isAdmin -> _root.context.getString(R.string.room_chat_admin)
        else -> _bindingSeat?.run { (seatIndex + 1).toString() } ?: ""
    }

    /**
     * Background choice follows the same owner-then-admin priority as the text.
     */
    private fun provideSeatNoDisplayBgRes(isOwner: Boolean, isAdmin: Boolean) = when {
        isOwner -> R.drawable.shape_solid_f36278_70_stroke_none_radius_9dp
        isAdmin -> R.drawable.shape_solid_859fea_70_stroke_none_radius_9dp
        else -> R.drawable.shape_solid_white_10_stroke_none_radius_9dp
    }

    //region 座位相关数据更新
    private fun processShouldDisplayHPStateChanged(shouldDisplay: Boolean) {
        // Showing ends any earlier fade at its final values, then fades in a staggered sequence
        // (start delays in milliseconds): background and hand-card count at 200, slot 0 at 250,
        // slot 1 at 300, slot 2 at 350. A slot whose index is below hp fades in both icons;
        // otherwise its full icon is forced to alpha 0 and only the empty one fades. Example: hp 2
        // fades full and empty in slots 0 and 1, and only the empty icon in slot 2.
        if (shouldDisplay) {
            _hpFadeInAnimatin?.end()
            _hpFadeInAnimatin = null

            singerDuelSeatHolder_cl_hpArea.visibility = View.VISIBLE
            // No bound seat is treated as 0 HP, so only empty icons fade in.
            val hp = _bindingSeat?.hp ?: 0

            val bgAndHandAnimator = SingerDuelConfig.Animation.Others.buildCommonAlphaFadeInAnimation(
                    singerDuelSeatHolder_v_hpBackground,
                    singerDuelSeatHolder_v_handCardsCount
            ).apply {
                startDelay = 200
            }
            val hp0OutAnimator: Animator
            if (hp > 0) {
                hp0OutAnimator = SingerDuelConfig.Animation.Others.buildCommonAlphaFadeInAnimation(
                        singerDuelSeatHolder_v_hpEmptyIcon0,
                        singerDuelSeatHolder_v_hpFullIcon0
                )
            } else {
                singerDuelSeatHolder_v_hpFullIcon0.alpha = 0f
                hp0OutAnimator = SingerDuelConfig.Animation.Others.buildCommonAlphaFadeInAnimation(
                        singerDuelSeatHolder_v_hpEmptyIcon0
                )
            }
            hp0OutAnimator.startDelay = 250
            val hp1OutAnimator: Animator
            if (hp > 1) {
                singerDuelSeatHolder_v_hpFullIcon1.alpha = 0f
                hp1OutAnimator = SingerDuelConfig.Animation.Others.buildCommonAlphaFadeInAnimation(
                        singerDuelSeatHolder_v_hpEmptyIcon1,
                        singerDuelSeatHolder_v_hpFullIcon1
                )
            } else {
                singerDuelSeatHolder_v_hpFullIcon1.alpha = 0f
                hp1OutAnimator = SingerDuelConfig.Animation.Others.buildCommonAlphaFadeInAnimation(
                        singerDuelSeatHolder_v_hpEmptyIcon1
                )
            }
            hp1OutAnimator.startDelay = 300
            val hp2OutAnimator: Animator
            if (hp > 2) {
                hp2OutAnimator = SingerDuelConfig.Animation.Others.buildCommonAlphaFadeInAnimation(
                        singerDuelSeatHolder_v_hpEmptyIcon2,
                        singerDuelSeatHolder_v_hpFullIcon2
                )
            } else {
                singerDuelSeatHolder_v_hpFullIcon2.alpha = 0f
                hp2OutAnimator = SingerDuelConfig.Animation.Others.buildCommonAlphaFadeInAnimation(
                        singerDuelSeatHolder_v_hpEmptyIcon2
                )
            }
            hp2OutAnimator.startDelay = 350

            val animatorSet = AnimatorSet().apply {
                playTogether(
                        bgAndHandAnimator,
                        hp0OutAnimator,
                        hp1OutAnimator,
                        hp2OutAnimator
                )
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The identity check lets only the set that is still current clear the
                        // field, so an older set ending later cannot null a newer one.
                        if (animation == _hpFadeInAnimatin) {
                            _hpFadeInAnimatin = null
                        }
                    }
                })
            }
            animatorSet.start()

            _hpFadeInAnimatin = animatorSet
        } else {
            // Hiding ends a running fade-in first, so it cannot keep changing alphas after the
            // area is gone.
            _hpFadeInAnimatin?.end()
            _hpFadeInAnimatin = null
            singerDuelSeatHolder_cl_hpArea.visibility = View.GONE
        }
    }

    /**
     * Ignores its arguments and redraws from the bound seat's own hp and maxHP.
     */
    private fun processHPSynced(curHP: Int, maxHP: Int) {
        refreshHP()
    }

    /**
     * Increases are never animated. Both branches end in refreshHP.
     */
    private fun processHPIncreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean) {
        if (singerDuelSeatHolder_cl_hpArea.visibility == View.VISIBLE && isGameProcess) {
            refreshHP()
        } else {
            processHPSynced(curHP, maxHP)
        }
    }

    /**
     * The drop is animated only while the HP area is visible and the change comes from game play;
     * otherwise the icons are simply redrawn. The slash plays once, and its listener plays the
     * sound and the avatar hit on start and calls refreshHP on end. Full icons from preHP-1 down
     * to curHP are animated: preHP 3 and curHP 1 gives slots 2 and 1.
     */
    private fun processHPDecreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean) {
        if (singerDuelSeatHolder_cl_hpArea.visibility == View.VISIBLE && isGameProcess) {
            clearLottieAnimation(singerDuelSeatHolder_fsav_animation)
            SingerDuelConfig.Resources.displayLottieResourceWithConfig("singerduel_injury_slash", singerDuelSeatHolder_fsav_animation)
            singerDuelSeatHolder_fsav_animation.setLoop(false)
            singerDuelSeatHolder_fsav_animation.addAnimationListener(_hpDecreasedAnimatorListener)
            val lostHPIcons = ArrayList<View>().apply {
                // If curHP is not below preHP the range is empty, so the decrease animation gets
                // no views. Indexes past 2 are dropped because findFullHPView returns null for
                // them.
                for (index in preHP-1 downTo curHP) {
                    val view = findFullHPView(index)
                    if (view != null) {
                        add(view)
                    }
                }
            }.toTypedArray()
            SingerDuelConfig.Animation.Others.buildHPDecreasedAnimation(*lostHPIcons).start()
        } else {
            processHPSynced(curHP, maxHP)
        }
    }

    private fun processHandCardsCountChanged(count: Int) {
        // Counts 0 to 5 each have an image. Larger counts reuse the 5 image, and negative counts
        // reuse the 0 image.
        val handCardsCountResName = when (count) {
            0 -> "music_killers_room_card_num0.webp"
            1 -> "music_killers_room_card_num1.webp"
            2 -> "music_killers_room_card_num2.webp"
            3 -> "music_killers_room_card_num3.webp"
            4 -> "music_killers_room_card_num4.webp"
            5 -> "music_killers_room_card_num5.webp"
            else -> if(count > 5){
                "music_killers_room_card_num5.webp"
            }else{
                "music_killers_room_card_num0.webp"
            }
        }
        SingerDuelConfig.Resources.displayViewBackground(handCardsCountResName, singerDuelSeatHolder_v_handCardsCount, false)
    }

    /**
     * State 0 hides the escaped icon and the game-state text, then shows microphone status from
     * the user, or clears it when there is no user. State 1 shows the escaped icon, and state 2
     * shows the leave-seat text; both clear the microphone. Any other state only hides both and
     * updates the nickname, leaving the microphone as it was. Every state then reapplies the
     * avatar alpha and greyscale.
     */
    private fun processSeatUserStateChanged(curUser: VoiceChatRoomMemberEntity?, @SingerDuelSeatEntity.SeatUserState seatUserState: Int) {
        when (seatUserState) {
            0 -> {
                singerDuelSeatHolder_iv_escaped.visibility = View.GONE
                singerDuelSeatHolder_tv_gameState.visibility = View.GONE
                singerDuelSeatHolder_nv_nickname.setNickname(curUser)
                curUser?.run {
                    updateMicrophoneStatus(isForbiddenVoice, isCloseVoice, isTeamVoice)
                } ?: clearMicrophoneStatus()
            }
            1 -> {
                singerDuelSeatHolder_iv_escaped.visibility = View.VISIBLE
                SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_run.webp", singerDuelSeatHolder_iv_escaped, false)
                singerDuelSeatHolder_tv_gameState.visibility = View.GONE
                singerDuelSeatHolder_nv_nickname.setNickname(curUser)
                clearMicrophoneStatus()
            }
            2 -> {
                singerDuelSeatHolder_iv_escaped.visibility = View.GONE
                singerDuelSeatHolder_tv_gameState.setText(R.string.guess_draw_game_leave_seat)
                singerDuelSeatHolder_tv_gameState.visibility = View.VISIBLE
                singerDuelSeatHolder_nv_nickname.setNickname(curUser)
                clearMicrophoneStatus()
            }
            else -> {
                singerDuelSeatHolder_iv_escaped.visibility = View.GONE
                singerDuelSeatHolder_tv_gameState.visibility = View.GONE
                singerDuelSeatHolder_nv_nickname.setNickname(curUser)
            }
        }
        refreshAvatarAndPendantAlpha()
    }

    /**
     * The previous tag fade is cancelled first for every state. States 0 and 1 set the dying flag
     * and hide the tag. State 2 shows the tag in team colours, and only for teams 1 and 2. Any
     * other game state changes nothing but that cancel.
     */
    private fun processSeatGameStateChanged(seat: SingerDuelSeatEntity, @SingerDuelSeatEntity.SeatGameState seatGameState: Int) {
        cleatObsoletedTagFadeInAnimation()
        when (seatGameState) {
            0 -> {
                _isDying = false
                refreshDyingMongoliaState()
                refreshAvatarAndPendantAlpha()
                singerDuelSeatHolder_tv_eliminated.visibility = View.GONE
            }
            1 -> {
                _isDying = true
                refreshDyingMongoliaState()
                refreshAvatarAndPendantAlpha()
                singerDuelSeatHolder_tv_eliminated.visibility = View.GONE
            }
            2 -> {
                _isDying = false
                refreshDyingMongoliaState()
                refreshAvatarAndPendantAlpha()
                when (seat.seatTeam) {
                    1 -> {
                        singerDuelSeatHolder_tv_eliminated.setBackgroundResource(R.drawable.shape_gradient_27262c_343944_vertical_stroke_fc95ff_1dp_radius_4dp)
                        val textColor = ContextCompat.getColor(singerDuelSeatHolder_tv_eliminated.context, R.color.color_fbc3fc)
                        singerDuelSeatHolder_tv_eliminated.setTextColor(textColor)
                        singerDuelSeatHolder_tv_eliminated.visibility = View.VISIBLE
                        // Kept so the next game-state change can cancel it before it finishes.
                        val fadeInAnimation = SingerDuelConfig.Animation.Others.buildObsoletedTagFadeInAnimation(singerDuelSeatHolder_tv_eliminated)
                        fadeInAnimation.start()
                        _obsoletedTagFadeInAnimation = fadeInAnimation
                    }
                    2 -> {
                        singerDuelSeatHolder_tv_eliminated.setBackgroundResource(R.drawable.shape_gradient_27262c_343944_vertical_stroke_8eddff_1dp_radius_4dp)
                        val textColor = ContextCompat.getColor(singerDuelSeatHolder_tv_eliminated.context, R.color.color_b0e5fc)
                        singerDuelSeatHolder_tv_eliminated.setTextColor(textColor)
                        singerDuelSeatHolder_tv_eliminated.visibility = View.VISIBLE
                        val fadeInAnimation = SingerDuelConfig.Animation.Others.buildObsoletedTagFadeInAnimation(singerDuelSeatHolder_tv_eliminated)
                        fadeInAnimation.start()
                        _obsoletedTagFadeInAnimation = fadeInAnimation
                    }
                    else -> {
                        singerDuelSeatHolder_tv_eliminated.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * The playing tag loops while playing and is cleared otherwise. The seat argument is not used.
     */
    private fun processPlayingStateChanged(seat: SingerDuelSeatEntity, isPlaying: Boolean) {
        if (isPlaying) {
            SingerDuelConfig.Resources.displayLottieResourceWithConfig("round_tag", singerDuelSeatHolder_fsav_playing)
            singerDuelSeatHolder_fsav_playing.setLoop(true)
        } else {
            clearLottieAnimation(singerDuelSeatHolder_fsav_playing)
        }
    }
    //endregion

    private fun clearLottieAnimation(lav: FixedSizeAnimationView) {
        lav.removeAllListeners()
        lav.clear()
    }

    /**
     * Join shows only when the viewer's team is 0, the seat is not locked and the seat has no
     * user. With no bound seat both seat checks pass, so a team-0 viewer still sees the join text.
     */
    private fun refreshJoinBtnState() {
        val visibility = if (_selfTeam == 0
                && _bindingSeat?.isLocked != true
                && _bindingSeat?.user == null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        singerDuelSeatHolder_tv_join.visibility = visibility
    }

    /**
     * Animator.end() jumps the overlay animation to its final values instead of leaving it
     * mid-frame.
     */
    private fun refreshDyingMongoliaState() {
        if (_isDying) {
            singerDuelSeatHolder_iv_dyingMongolia.visibility = View.VISIBLE
            _dyingAnimator.start()
        } else {
            singerDuelSeatHolder_iv_dyingMongolia.visibility = View.GONE
            _dyingAnimator.end()
        }
    }

    /**
     * The avatar drops to 0.3 alpha when the seat reports its user is not in the seat or the
     * user's state is 3, and is otherwise fully opaque. An obsoleted seat turns the avatar and
     * pendant to greyscale through a zero-saturation colour matrix; any other seat removes the
     * filter.
     */
    private fun refreshAvatarAndPendantAlpha() {
        if (_bindingSeat?.isUserNotInSeat == true
                || _bindingSeat?.user?.state == 3) {
            singerDuelSeatHolder_pav_avatar.alpha = 0.3f
        } else {
            singerDuelSeatHolder_pav_avatar.alpha = 1f
        }

        if (_bindingSeat?.isObsoleted == true) {
            val colorMatrix = ColorMatrix().apply {
                setSaturation(0f)
            }
            val colorFilter: ColorFilter = ColorMatrixColorFilter(colorMatrix)
            singerDuelSeatHolder_pav_avatar.setAvatarAndPendantColorFilter(colorFilter)
        } else {
            singerDuelSeatHolder_pav_avatar.setAvatarAndPendantColorFilter(null)
        }
    }

    /**
     * Without a bound seat nothing changes. Otherwise slots 0 to maxHP-1 show the full icon when
     * their index is below hp. Example: maxHP 3 and hp 1 gives full icon 0 at alpha 1 and full
     * icons 1 and 2 at alpha 0. Slots at or above maxHP keep their last alpha.
     */
    private fun refreshHP() {
        val hpCount = _bindingSeat?.maxHP ?: return
        val curHP = _bindingSeat?.hp ?: 0
        for (index in 0 until hpCount) {
            findFullHPView(index)?.run {
                alpha = if (index < curHP) {
                    1f
                } else {
                    0f
                }
            }
        }
    }

    /**
     * Only indexes 0 to 2 have icons. Any other index gives null, and callers skip it.
     */
    private fun findFullHPView(hpIndex: Int): View? {
        return when (hpIndex) {
            0 -> singerDuelSeatHolder_v_hpFullIcon0
            1 -> singerDuelSeatHolder_v_hpFullIcon1
            2 -> singerDuelSeatHolder_v_hpFullIcon2
            else -> null
        }
    }

    /**
     * cancel() stops the fade where it is, unlike end(), which would jump it to its final values.
     */
    private fun cleatObsoletedTagFadeInAnimation() {
        _obsoletedTagFadeInAnimation?.cancel()
        _obsoletedTagFadeInAnimation = null
    }

    /**
     * Receives the seat entity's callbacks and forwards each to the matching process method. The
     * holder is referenced weakly, so a subscription left on the seat does not keep the holder
     * alive, and callbacks arriving after the holder is collected are dropped.
     */
    private class SeatBinder(holder: SingerDuelSeatHolder)
        : SingerDuelSeatEntity.SingerDuelSeatBinder.UserBinder,
        SingerDuelSeatEntity.SingerDuelSeatBinder.LockStatusBinder,
        SingerDuelSeatEntity.SingerDuelSeatBinder.HPBinder,
        SingerDuelSeatEntity.SingerDuelSeatBinder.HandCardsStatusBinder,
        SingerDuelSeatEntity.SingerDuelSeatBinder.SeatUserStateBinder,
        SingerDuelSeatEntity.SingerDuelSeatBinder.SeatGameStateBinder,
        SingerDuelSeatEntity.SingerDuelSeatBinder.PlayingStateBinder {
        private val _holderRef = WeakReference<SingerDuelSeatHolder>(holder)

        override fun onUserChanged(preUser: VoiceChatRoomMemberEntity?, curUser: VoiceChatRoomMemberEntity?) {
            _holderRef.get()?.processUserChanged(preUser, curUser)
        }

        override fun onLockStatusChanged(isLocked: Boolean) {
            _holderRef.get()?.processLockStatusChanged(isLocked)
        }

        override fun onShouldDisplayHPStateChanged(shouldDisplay: Boolean) {
            _holderRef.get()?.processShouldDisplayHPStateChanged(shouldDisplay)
        }

        override fun onHPSynced(curHP: Int, maxHP: Int) {
            _holderRef.get()?.processHPSynced(curHP, maxHP)
        }

        override fun onHPIncreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean) {
            _holderRef.get()?.processHPIncreased(preHP, curHP, maxHP, isGameProcess)
        }

        override fun onHPDecreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean) {
            _holderRef.get()?.processHPDecreased(preHP, curHP, maxHP, isGameProcess)
        }

        /**
         * Only the number of cards is used; process, seat and the cards themselves are ignored.
         */
        override fun onHandCardsSynced(process: Int, seat: SingerDuelSeatEntity, curCards: Array<SingerDuelCard>) {
            _holderRef.get()?.processHandCardsCountChanged(curCards.size)
        }

        override fun onSeatUserStateUpdated(curUser: VoiceChatRoomMemberEntity?, @SingerDuelSeatEntity.SeatUserState seatUserState: Int) {
            _holderRef.get()?.processSeatUserStateChanged(curUser, seatUserState)
        }

        override fun onShouldDisplayPreparedStateUpdated(shouldDisplay: Boolean) {
            _holderRef.get()?.processShouldDisplayPreparedStateUpdated(shouldDisplay)
        }

        override fun onSeatGameStateUpdated(seat: SingerDuelSeatEntity, @SingerDuelSeatEntity.SeatGameState seatGameState: Int) {
            _holderRef.get()?.processSeatGameStateChanged(seat, seatGameState)
        }

        override fun onPlayingStateChanged(seat: SingerDuelSeatEntity, isPlaying: Boolean) {
            _holderRef.get()?.processPlayingStateChanged(seat, isPlaying)
        }

    }

    /**
     * Receives the member entity's callbacks and forwards each to the matching update method,
     * holding the holder weakly just as SeatBinder does.
     */
    private class UserBinder(holder: SingerDuelSeatHolder)
        : VoiceChatRoomMemberEntity.VoiceChatRoomMemberBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberBaseInformationBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberPendantBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberOwnerStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberPreparedStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberSpeakingStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberBlacklistStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberMicrophoneStatusBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberAdminStateBinder,
        VoiceChatRoomMemberEntity.VoiceChatRoomMemberBeginnerStatusBinder {
        private val _holderRef = WeakReference<SingerDuelSeatHolder?>(holder)

        override fun onBaseInformationUpdated(user: VoiceChatRoomMemberEntity?) {
            _holderRef.get()?.updateBaseInformation(user)
        }

        override fun onPendantUpdated(pendantUrl: String?) {
            _holderRef.get()?.updatePendant(pendantUrl)
        }

        /**
         * Only the state value is passed on; isActor is ignored.
         */
        override fun onMemberStateUpdated(state: Int, isActor: Boolean) {
            _holderRef.get()?.updateOfflineStatus(state)
        }

        /**
         * Handled exactly like onPreparedStateUpdated: both refresh the owner/admin label and the
         * prepared alpha together.
         */
        override fun onOwnerStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
            _holderRef.get()?.run {
                updateOwnerStatus(isOwner, isAdmin)
                updatePreparedStatus(isPrepared)
            }
        }

        override fun onPreparedStateUpdated(isOwner: Boolean, isPrepared: Boolean, isAdmin: Boolean) {
            _holderRef.get()?.run {
                updateOwnerStatus(isOwner, isAdmin)
                updatePreparedStatus(isPrepared)
            }
        }

        override fun onSpeakingStateUpdated(isSpeaking: Boolean) {
            _holderRef.get()?.updateSpeakingStatus(isSpeaking)
        }

        /**
         * userId is ignored; the update always applies to the bound member's seat.
         */
        override fun onBlacklistStateUpdated(userId: Int, isInBlacklist: Boolean) {
            _holderRef.get()?.updateInBlacklistStatus(isInBlacklist)
        }

        override fun onMicrophoneStatusUpdated(userId: Int, isForbidden: Boolean, isClosed: Boolean, isTeamVoice: Boolean) {
            _holderRef.get()?.updateMicrophoneStatus(isForbidden, isClosed, isTeamVoice)
        }

        override fun onAdminStateUpdated(isOwner: Boolean, isAdmin: Boolean) {
            _holderRef.get()?.updateOwnerStatus(isOwner, isAdmin)
        }

        /**
         * Only the singer duel beginner flag is shown; the guess-song flag is ignored.
         */
        override fun onBeginnerStatusUpdated(isGuessSongBeginner: Boolean, isSingerDuelBeginner: Boolean) {
            _holderRef.get()?.updateBeginnerState(isSingerDuelBeginner)
        }


    }

}
