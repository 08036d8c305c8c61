/*
 * Runs the playing phase of the shark-bite game screen as the view in an MVP trio. It inflates a
 * plank background into backgroundContainer and the playing layout into the game container, binds
 * the views, and builds the child holders it owns: hand cards area, top area, shark model, sync
 * data and be-snatching. The presenter from providePresenter drives the screen through the
 * onReceived and onRefresh methods, which mostly switch visibility and run ObjectAnimator fades.
 * Taps go back to the presenter through _clickListener and the top-area listener. Several animator
 * fields also serve as "currently shown" markers, so each show or hide path checks or clears them
 * before it starts a new animation. A first-turn guide, gated by flags kept in HelperUtils, pulses
 * over the action buttons.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.AutoAdaptHeightSpace
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.holder.SharkBiteGameLocationProvider
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardsAreaHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.SharkBitePlayingTopAreaHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteModelHolder
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteBeSnatchingHolder
import com.pelnoren.chunk.game.sharkbite.holder.sub.SharkBiteSyncDataHolder
import com.pelnoren.party.R
import kotlin.math.min

/**
 * backgroundContainer receives the plank image. gameContainer goes to the base holder as the
 * parent of the playing layout. _centerContainer hosts the hand-card, top-area and be-snatching
 * overlays, and _topContainer hosts the sync-data holder. _mongoliaContainer receives
 * _topCardSkillAnchor and is returned by provideToothContainer.
 */
class SharkBitePlayingHolder(dependencyActivity: FragmentActivity,
            private val backgroundContainer: ViewGroup?,
            private val gameContainer: ViewGroup?,
            private val _centerContainer: ViewGroup?,
            private val _topContainer: ViewGroup?,
            private val _mongoliaContainer: ViewGroup?,
            intent: Intent?, console: VoiceChatRoomConsole) : BaseMVPFrameHolder<SharkBitePlayingConstruct.IView, SharkBitePlayingConstruct.IPresenter, SharkBitePlayingConstruct.IModel>(dependencyActivity, gameContainer, intent), SharkBitePlayingConstruct.IView {
    /**
     * Source of the sharkBiteGame() console. provideConsole, provideModel and the initial seat
     * list of the top area all read it.
     */
    private var _console: VoiceChatRoomConsole = console
    /**
     * Set through setListener. The top area holder receives whatever value this field holds when
     * loadView runs, so a listener set after that never reaches the top area.
     * onReceivedViewCreated and the sync-data back action read the field at call time.
     */
    private var _listener: Listener? = null
    private var playingBg: ImageView? = null
    private var sharkBitePlayingHolder_cl_root: ConstraintLayout? = null
    private var sharkBitePlayingHolder_iv_playingDirectionClockwise: ImageView? = null
    private var sharkBitePlayingHolder_iv_playingDirectionAnticlockwise: ImageView? = null
    private var sharkBitePlayingHolder_fl_sharkContainer: FrameLayout? = null
    private var sharkBitePlayingHolder_v_sharkAnchor: View? = null
    private var sharkBitePlayingHolder_ll_tips: View? = null
    private var sharkBitePlayingHolder_fl_playCardArea: FrameLayout? = null
    internal var sharkBitePlayingHolder_cl_playingCardArea: ConstraintLayout? = null
    private var sharkBitePlayingHolder_tv_playingCardArea: TextView? = null
    private var sharkBitePlayingHolder_tv_tipsTotal: TextView? = null
    private var sharkBitePlayingHolder_tv_tipsDanger: TextView? = null
    private var sharkBitePlayingHolder_iv_selfRoundStart: ImageView? = null
    private var sharkBitePlayingHolder_iv_playingShark_bgDanger: ImageView? = null
    private var sharkBitePlayingHolder_iv_dangerHintMark: ImageView? = null
    private var sharkBitePlayingHolder_iv_dangerHintTriangle: ImageView? = null
    private var sharkBitePlayingHolder_fsav_sharkAnimation: FixedSizeAnimationView? = null
    private var sharkBitePlayingHolder_tv_tipsTeeth: BaseTextView? = null
    private var sharkBitePlayingHolder_iv_tipsDanger: ImageView? = null
    private var sharkBitePlayingHolder_v_selectCardBg: View? = null
    internal var sharkBitePlayingHolder_s_playingCenter: Space? = null
    internal var sharkBitePlayingHolder_s_dealDeck: Space? = null
    internal var sharkBitePlayingHolder_s_swappedHandCardsAnchor: Space? = null
    internal var sharkBitePlayingHolder_s_beSwappedHandCardsAnchor: Space? = null
    internal var sharkBitePlayingHolder_s_oneSideEmptySwapHandCardsAnchor: Space? = null
    internal var sharkBitePlayingHolder_tv_buttonTooth: TextView? = null
    private var sharkBitePlayingHolder_tv_buttonPlayCard: TextView? = null
    private var sharkBitePlayingHolder_v_playCardAnchor: Space? = null
    private var sharkBitePlayingHolder_v_guide1BtnBg: View? = null
    private var sharkBitePlayingHolder_v_guide2Bg: View? = null
    private var sharkBitePlayingHolder_iv_guide1Finger: ImageView? = null
    private var sharkBitePlayingHolder_tv_guideTitle: BaseTextView? = null
    internal var sharkBitePlayingHolder_tv_cardDesc: BaseTextView? = null
    private var sharkBitePlayingHolder_tv_selectCardDesc: BaseTextView? = null
    private var sharkBitePlayingHolder_fl_topArea: FrameLayout? = null
    private var _handCardsHolder: SharkBiteHandCardsAreaHolder? = null
    /**
     * Null means no play-card state has arrived yet; onViewDestroyed resets it to null.
     * onReceivedRefreshPlayCardState only reapplies the button mask when the value changes. The
     * shark click handler treats only false specially, so null follows the same branch as true.
     */
    @Volatile
    private var _hasCard: Boolean? = null
    private var _modelHolder: SharkBiteModelHolder? = null
    internal var _topAreaHolder: SharkBitePlayingTopAreaHolder? = null
    internal var _topCardSkillAnchor: AutoAdaptHeightSpace? = null
    private var _chatRoomGameListener: VoiceChatRoomGameHolderListener? = null
    private var _isSelfPlayerIntoPlayingMoment = false
    private var _syncDataHolder: SharkBiteSyncDataHolder? = null
    /**
     * The arrow animation currently allowed to act on the direction views. End listeners compare
     * the finished animation with this field, so an animation replaced by a newer call does not
     * hide views or clear the field.
     */
    private var _directionAnimator: Animator? = null
    /**
     * Built on demand by displayDangerHint and reused while it exists. dismissDangerHint ends it
     * and drops it.
     */
    private var _playingDangerAnimator: Animator? = null
    internal var _playingCardAreaHolder: SharkBiteHandCardHolder? = null

    /**
     * Fade-in and fade-out sets for the two action buttons. While one of them is non-null, a
     * repeated request in the same direction returns early. The opposite request ends it and
     * clears it.
     */
    private var selfBtnInAnimatorSet: AnimatorSet? = null
    private var selfBtnOutAnimatorSet: AnimatorSet? = null
    /**
     * Non-null while the select-card hint is showing. It guards against starting the hint twice
     * and tells the hide path whether there is anything to hide.
     */
    private var selfCardHintInAnimatorSet: AnimatorSet? = null
    internal var _selectingCardDescFadeInAnimation: ValueAnimator? = null
    internal var _selectingCardDescFadeOutAnimation: ValueAnimator? = null

    /**
     * Inflates the background against backgroundContainer without attaching it, so the view gets
     * layout params of that parent's type, then adds it explicitly. detach removes it again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val background = inflater.inflate(R.layout.holder_shark_bite_playing_background, backgroundContainer, false) as ImageView
        playingBg = background
        supportTitleView(background, true)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_game_bg_ship_plank.webp", playingBg, false)
        backgroundContainer?.addView(playingBg)
        playingBg?.let { bg ->
            val params = bg.layoutParams
            // With a null backgroundContainer the inflated view has no layout params and this step
            // is skipped. Otherwise the top margin is 74dp plus design_space_12; at density 3 the
            // dp part alone is 222 px.
            if (params is ViewGroup.MarginLayoutParams) {
                params.topMargin = DipPxConversion.dip2px(bg.context, 74f) + bg.resources.getDimensionPixelSize(R.dimen.design_space_12)
                bg.layoutParams = params
            }
        }
        // Binds every view through loadView before the base class receives the root.
        return inflater.inflate(R.layout.holder_shark_bite_playing, container, false).also {
            loadView(it)
        }
    }

    /**
     * Binds views by id, paints skinned images through SharkBiteConfig.Resources, then builds the
     * child holders. It must run in this order because the hand cards holder and the top area
     * holder are handed views bound above. The pattern findViewById?.also{...}.let{ field = it }
     * still assigns the field when the id is absent, leaving it null.
     */
    private fun loadView(rootView: View) {
        sharkBitePlayingHolder_cl_root = rootView.findViewById(R.id.sharkBitePlayingHolder_cl_root)
        // Both direction arrows load the same image asset; the layout decides how each is shown.
        rootView.findViewById<ImageView?>(R.id.sharkBitePlayingHolder_iv_playingDirectionClockwise)?.also {
            SharkBiteConfig.Resources.displayImageResource("shark_bite_rotate_arrow_shun_bright.webp", it, false)
        }.let {
            sharkBitePlayingHolder_iv_playingDirectionClockwise = it
        }
        rootView.findViewById<ImageView?>(R.id.sharkBitePlayingHolder_iv_playingDirectionAnticlockwise)?.also {
            SharkBiteConfig.Resources.displayImageResource("shark_bite_rotate_arrow_shun_bright.webp", it, false)
        }.let {
            sharkBitePlayingHolder_iv_playingDirectionAnticlockwise = it
        }
        sharkBitePlayingHolder_fl_sharkContainer = rootView.findViewById(R.id.sharkBitePlayingHolder_fl_sharkContainer)
        rootView.findViewById<View?>(R.id.sharkBitePlayingHolder_v_sharkAnchor)?.apply {
            // Asks the parent not to intercept this gesture, so an enclosing scrolling container
            // does not steal it. Returning false leaves the event to the view's normal handling.
            setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                return@setOnTouchListener false
            }
        }.let {
            sharkBitePlayingHolder_v_sharkAnchor = it
        }
        // The playing shark is not kept in a field. The click listener recognises it by id rather
        // than by identity.
        rootView.findViewById<View?>(R.id.sharkBitePlayingHolder_v_playingShark)?.apply {
            setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                return@setOnTouchListener false
            }
            setOnClickListener(_clickListener)
        }
        rootView.findViewById<View?>(R.id.sharkBitePlayingHolder_ll_tips)?.also {
            SharkBiteConfig.Resources.displayNineResource("shark_bite_data_bg_strip.9.png", it, false)
        }.let {
            sharkBitePlayingHolder_ll_tips = it
        }
        sharkBitePlayingHolder_s_playingCenter = rootView.findViewById(R.id.sharkBitePlayingHolder_s_playingCenter)
        sharkBitePlayingHolder_cl_playingCardArea = rootView.findViewById(R.id.sharkBitePlayingHolder_cl_playingCardArea)
        // Each of these views is painted before its field is assigned; a missing view skips the
        // paint and leaves the field null.
        rootView.findViewById<TextView?>(R.id.sharkBitePlayingHolder_tv_playingCardArea)?.also {
            SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_playing_area.webp", it, false)
        }.let {
            sharkBitePlayingHolder_tv_playingCardArea = it
        }
        sharkBitePlayingHolder_tv_tipsTotal = rootView.findViewById(R.id.sharkBitePlayingHolder_tv_tipsTotal)
        sharkBitePlayingHolder_tv_tipsDanger = rootView.findViewById(R.id.sharkBitePlayingHolder_tv_tipsDanger)
        rootView.findViewById<ImageView?>(R.id.sharkBitePlayingHolder_iv_selfRoundStart)?.also {
            SharkBiteConfig.Resources.displayViewBackground("shark_bite_your_turn.webp", it, true)
        }.let {
            sharkBitePlayingHolder_iv_selfRoundStart = it
        }
        sharkBitePlayingHolder_s_dealDeck = rootView.findViewById(R.id.sharkBitePlayingHolder_s_dealDeck)
        rootView.findViewById<ImageView?>(R.id.sharkBitePlayingHolder_iv_playingShark_bgDanger)?.also {
            SharkBiteConfig.Resources.displayImageResource("shark_bite_edge_red_min.webp", it, false)
        }.let {
            sharkBitePlayingHolder_iv_playingShark_bgDanger = it
        }
        rootView.findViewById<ImageView?>(R.id.sharkBitePlayingHolder_iv_dangerHintMark)?.also {
            SharkBiteConfig.Resources.displayImageResource("shark_bite_red_exclamation_mark_min.webp", it, false)
        }.let {
            sharkBitePlayingHolder_iv_dangerHintMark = it
        }
        rootView.findViewById<ImageView?>(R.id.sharkBitePlayingHolder_iv_dangerHintTriangle)?.also {
            SharkBiteConfig.Resources.displayImageResource("shark_bite_red_triangle_min.webp", it, false)
        }.let {
            sharkBitePlayingHolder_iv_dangerHintTriangle = it
        }
        sharkBitePlayingHolder_fsav_sharkAnimation = rootView.findViewById(R.id.sharkBitePlayingHolder_fsav_sharkAnimation)
        sharkBitePlayingHolder_tv_tipsTeeth = rootView.findViewById(R.id.sharkBitePlayingHolder_tv_tipsTeeth)
        rootView.findViewById<ImageView?>(R.id.sharkBitePlayingHolder_iv_tipsDanger)?.also {
            SharkBiteConfig.Resources.displayViewBackground("shark_bite_shut_up_icon_small.webp", it, false)
        }.let {
            sharkBitePlayingHolder_iv_tipsDanger = it
        }
        sharkBitePlayingHolder_s_swappedHandCardsAnchor = rootView.findViewById(R.id.sharkBitePlayingHolder_s_swappedHandCardsAnchor)
        sharkBitePlayingHolder_s_beSwappedHandCardsAnchor = rootView.findViewById(R.id.sharkBitePlayingHolder_s_beSwappedHandCardsAnchor)
        sharkBitePlayingHolder_s_oneSideEmptySwapHandCardsAnchor = rootView.findViewById(R.id.sharkBitePlayingHolder_s_oneSideEmptySwapHandCardsAnchor)
        // The tooth and play-card buttons share _clickListener. Its first access here creates the
        // lazy listener.
        rootView.findViewById<BaseTextView?>(R.id.sharkBitePlayingHolder_tv_buttonTooth)?.apply {
            SharkBiteConfig.Resources.displayViewBackground("shark_bite_btn_yellow_min.webp", this, false)
            setOnClickListener(_clickListener)
        }.let {
            sharkBitePlayingHolder_tv_buttonTooth = it
        }
        rootView.findViewById<BaseTextView?>(R.id.sharkBitePlayingHolder_tv_buttonPlayCard)?.apply {
            SharkBiteConfig.Resources.displayViewBackground("shark_bite_btn_green_min.webp", this, false)
            setOnClickListener(_clickListener)
        }.let {
            sharkBitePlayingHolder_tv_buttonPlayCard = it
        }
        sharkBitePlayingHolder_v_playCardAnchor = rootView.findViewById(R.id.sharkBitePlayingHolder_v_playCardAnchor)
        // Any touch-down on the select-card background hides the card hint. Returning false lets
        // the touch continue to whatever lies under it.
        sharkBitePlayingHolder_v_selectCardBg = rootView.findViewById<View?>(R.id.sharkBitePlayingHolder_v_selectCardBg)?.apply {
            setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    onReceivedSelectedCardHintStateChanged(false)
                }
                return@setOnTouchListener false
            }
            SharkBiteConfig.Resources.displayViewBackground("shark_bite_card_tip_line.webp", this, false)
        }
        sharkBitePlayingHolder_fl_playCardArea = rootView.findViewById(R.id.sharkBitePlayingHolder_fl_playCardArea)
        sharkBitePlayingHolder_tv_cardDesc = rootView.findViewById(R.id.sharkBitePlayingHolder_tv_cardDesc)
        sharkBitePlayingHolder_tv_selectCardDesc = rootView.findViewById(R.id.sharkBitePlayingHolder_tv_selectCardDesc)
        sharkBitePlayingHolder_tv_guideTitle = rootView.findViewById(R.id.sharkBitePlayingHolder_tv_guideTitle)
        sharkBitePlayingHolder_v_guide1BtnBg = rootView.findViewById(R.id.sharkBitePlayingHolder_v_guide1BtnBg)
        sharkBitePlayingHolder_iv_guide1Finger = rootView.findViewById(R.id.sharkBitePlayingHolder_iv_guide1Finger)
        sharkBitePlayingHolder_v_guide2Bg = rootView.findViewById(R.id.sharkBitePlayingHolder_v_guide2Bg)

        sharkBitePlayingHolder_fl_topArea = rootView.findViewById(R.id.sharkBitePlayingHolder_fl_topArea)

        // Created here but not placed in this layout. attach adds it to _mongoliaContainer and
        // detach removes it from whatever parent holds it.
        _topCardSkillAnchor = AutoAdaptHeightSpace(rootView.context).apply {
            setAspectHeightRatio(1f)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Without an activity, loadView stops here and leaves the hand cards holder and the top
        // area holder null. Every later use of them is null-safe.
        val hostActivity = activity ?: return
        // _locationProvider and _handCardsCallback are lazy, so passing them here creates both,
        // each built around this holder.
        val handCardsHolder = SharkBiteHandCardsAreaHolder(
            hostActivity,
            sharkBitePlayingHolder_fl_playCardArea,
            _centerContainer,
            null,
            provideConsole(),
            _locationProvider,
            _handCardsCallback)
        // Attached right after creation. onViewDestroyed detaches it and drops the reference.
        handCardsHolder.attach()
        _handCardsHolder = handCardsHolder

        val topAreaContainer = sharkBitePlayingHolder_fl_topArea
        // The top area is built only when the center container, the game container and the
        // top-area frame all exist. Otherwise _topAreaHolder stays null and the attach call below
        // does nothing.
        if (_centerContainer != null && gameContainer != null && topAreaContainer != null) {
            val inflater = LayoutInflater.from(hostActivity)
            _topAreaHolder = SharkBitePlayingTopAreaHolder(hostActivity, inflater, topAreaContainer, _centerContainer,
                    object : SharkBitePlayingTopAreaHolder.TopAreaListener {
                        override fun onSeatSelected(seat: SharkBiteSeatEntity?) {
                            mPresenter.onSeatSelected(seat)
                        }

                        // Moves the hand-card frame and its anchor to the same top margin, so both
                        // stay aligned. For example, locationY = 300 places both 300 px below
                        // their top constraint. Only ConstraintLayout params are changed, and
                        // reassigning layoutParams requests a relayout.
                        override fun onLocationChanged(locationY: Int) {
                            val params = sharkBitePlayingHolder_fl_playCardArea?.let {
                                it.layoutParams
                            }
                            val anchorParams = sharkBitePlayingHolder_v_playCardAnchor?.let {
                                it.layoutParams
                            }
                            if (params is ConstraintLayout.LayoutParams) {
                                params.topMargin = locationY
                                sharkBitePlayingHolder_fl_playCardArea?.layoutParams = params
                            }
                            if (anchorParams is ConstraintLayout.LayoutParams) {
                                anchorParams.topMargin = locationY
                                sharkBitePlayingHolder_v_playCardAnchor?.layoutParams = anchorParams
                            }
                        }

                    }, _listener, provideConsole())
        }
        // Seeds the new top area with every seat that currently has members, taken from the game
        // console.
        _topAreaHolder?.attach(_console.sharkBiteGame().provideAllHasMemberSeats())
    }

    /**
     * Creates the holder for cards played out of process time before the base class handles the
     * view. It therefore exists before anything the base call triggers. It is skipped when the
     * card area view is missing.
     */
    override fun onViewCreated(contentView: View) {
        val inflater = LayoutInflater.from(contentView.context)
        sharkBitePlayingHolder_cl_playingCardArea?.let { attachParent ->
            _playingCardAreaHolder = SharkBiteHandCardHolder(inflater, attachParent, null)
        }
        super.onViewCreated(contentView)
    }

    /**
     * Releases the child holders and the guide, danger and card-hint animators, and clears
     * _hasCard so the next play-card state is applied even if it repeats the old one.
     */
    override fun onViewDestroyed(contentView: View) {
        super.onViewDestroyed(contentView)
        _modelHolder?.detach()
        _modelHolder = null
        _selectingCardDescFadeInAnimation = null
        _selectingCardDescFadeOutAnimation = null
        _hasCard = null
        _topAreaHolder?.detach()
        _topAreaHolder = null
        selfBtnInAnimatorSet = null
        selfBtnOutAnimatorSet = null
        mDangerAnimator?.cancel()
        mDangerAnimator = null
        selfCardHintInAnimatorSet?.cancel()
        selfCardHintInAnimatorSet = null
        guideAnimatorSet?.cancel()
        guideAnimatorSet = null
        _playingDangerAnimator?.cancel()
        _playingDangerAnimator = null
        _syncDataHolder?.detach()
        _syncDataHolder = null
        _handCardsHolder?.detach()
        _handCardsHolder = null
    }

    override fun providePresenter(): SharkBitePlayingConstruct.IPresenter {
        return SharkBitePlayingPresenter()
    }

    override fun onReceivedSeatMembers(isInSeat: Boolean, seats: Array<SharkBiteSeatEntity>?) {
        _topAreaHolder?.onReceivedSeatMembers(seats)
    }

    /**
     * On show, reapplies the current card mask and sets the tooth label, then fades both buttons
     * in over 200 ms. pressTeethNum above 1 uses the counted string; for example, 3 formats the
     * curse-num label with 3, while 0 or 1 uses the plain label. The label is updated even when
     * the fade is skipped.
     */
    override fun onRefreshButtonVisible(show: Boolean, pressTeethNum: Int) {
        if (show) {
            _hasCard?.let {
                onReceivedRefreshPlayCardState(it)
            }
            sharkBitePlayingHolder_tv_buttonTooth?.let {
                if (pressTeethNum > 1) {
                    it.text = it.context.getString(R.string.shark_bite_hand_card_btn_press_teeth_curse_num, pressTeethNum)
                }else {
                    it.setText(R.string.shark_bite_hand_card_btn_press_teeth)
                }
            }
            // A fade-in set stays assigned after it finishes and is only cleared by the hide
            // branch. Repeated show calls therefore keep returning here until a hide happens.
            if (selfBtnInAnimatorSet != null) return
            // Ending the fade-out runs its end listener, which sets both buttons INVISIBLE. This
            // must happen before the lines below make them VISIBLE; otherwise the old listener
            // could hide the fresh fade-in.
            selfBtnOutAnimatorSet?.let {
                it.takeIf { it.isRunning }?.end()
                selfBtnOutAnimatorSet = null
            }
            sharkBitePlayingHolder_tv_buttonTooth?.also {
                it.alpha = 0f
                it.visibility = View.VISIBLE
            }
            sharkBitePlayingHolder_tv_buttonPlayCard?.also {
                it.alpha = 0f
                it.visibility = View.VISIBLE
            }
            val pressToothAnimator = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_buttonTooth, PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
                duration = 200L
                interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()
                        // _isAbleShowGuide is armed by onRefreshRoundStart(true) and consumed
                        // here. The guide check runs at most once per own round, and only after
                        // the tooth button has finished appearing.
                        if (_isAbleShowGuide) {
                            _isAbleShowGuide = false
                            checkGuideShow()
                        }
                    }
                })
            }
            val playCardAnimator = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_buttonPlayCard, PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
                duration = 200L
                interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
            }
            selfBtnInAnimatorSet = AnimatorSet().apply {
                playTogether(pressToothAnimator, playCardAnimator)
                start()
            }
        }else {
            // Hiding the buttons also cancels any running guide and hides both guide overlays,
            // because the guides point at these buttons.
            guideAnimatorSet?.let {
                it.cancel()
                guideAnimatorSet = null
                hideGuideTips1()
                hideGuideTips2()
            }
            // The fade-out set is not cleared when it finishes, so later hide calls return here
            // until a show replaces it.
            if (selfBtnOutAnimatorSet != null) return
            selfBtnInAnimatorSet?.let {
                it.takeIf { it.isRunning }?.end()
                selfBtnInAnimatorSet = null
            }
            // Fades both buttons from fully opaque to 0 over 200 ms. The set's end listener then
            // makes them INVISIBLE, so they keep their layout space.
            val pressToothWrapAnimator = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_buttonTooth, PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).apply {
                duration = 200L
                interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
            }
            val playCardWrapAnimator = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_buttonPlayCard, PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).apply {
                duration = 200L
                interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
            }
            selfBtnOutAnimatorSet = AnimatorSet().apply {
                playTogether(pressToothWrapAnimator, playCardWrapAnimator)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()
                        sharkBitePlayingHolder_tv_buttonTooth?.visibility = View.INVISIBLE
                        sharkBitePlayingHolder_tv_buttonPlayCard?.visibility = View.INVISIBLE
                    }
                })
                start()
            }
        }
    }

    /**
     * A missing card puts the masking foreground over the play-card button, and a null foreground
     * removes it. The first call after _hasCard is null always applies, because null never equals
     * the boolean.
     */
    override fun onReceivedRefreshPlayCardState(hasCard: Boolean) {
        if (_hasCard != hasCard) {
            _hasCard = hasCard
            if (hasCard) {
                SharkBiteConfig.Resources.displayNineResourceForeground(null, sharkBitePlayingHolder_tv_buttonPlayCard, false)
            } else {
                SharkBiteConfig.Resources.displayNineResourceForeground("shark_bite_btn_masking_layer_min.webp", sharkBitePlayingHolder_tv_buttonPlayCard, false)
            }
        }
    }

    override fun provideToothContainer(): ViewGroup? {
        return _mongoliaContainer
    }

    /**
     * Fades in the main fragment root and the room background together over 250 ms. If the root
     * has not been laid out yet, the fade waits for the first global layout. The layout listener
     * removes itself so the fade runs only once. Nothing happens if either view is missing.
     */
    override fun onReceivedViewCreated() {
        val startView = _listener?.onProvideMainFragmentRootViewForAnimation()
        val endView = _listener?.onProvideRoomBackgroundView()
        if (startView != null && endView != null) {
            val animatorSetRunnable = Runnable {
                val rootAppear = ObjectAnimator.ofFloat(startView, "alpha", 0f, 1f)
                val backgroundAppear = ObjectAnimator.ofFloat(endView, "alpha", 0f, 1f)
                AnimatorSet().apply {
                    playTogether(rootAppear, backgroundAppear)
                    duration = 250L
                    interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    start()
                }
            }
            if (startView.isLaidOut) {
                animatorSetRunnable.run()
            } else {
                // run once the root view has been laid out
                startView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        startView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        animatorSetRunnable.run()
                    }
                })
            }
        }
    }

    /**
     * Does nothing until prepareModelHolder has created the model holder.
     */
    override fun onReceivedTransitionSharkModelInstructions(anchor: View?, sharkContainer: ViewGroup?) {
        _modelHolder?.translationTo(anchor, sharkContainer)
    }

    /**
     * On the player's own round, arms the guide check and fades in the "your turn" image over 250
     * ms. On any other round, hides that image and tears down the sync-data overlay.
     */
    override fun onRefreshRoundStart(isSelfRound: Boolean) {
        if (isSelfRound) {
            _isAbleShowGuide = true
            sharkBitePlayingHolder_iv_selfRoundStart?.let {
                it.alpha = 0f
                it.visibility = View.VISIBLE
                val animator = ObjectAnimator.ofPropertyValuesHolder(it, PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
                    duration = 250L
                    interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            animation.removeAllListeners()
                            it.alpha = 1f
                        }
                    })
                }
                animator.start()
            }
        } else {
            sharkBitePlayingHolder_iv_selfRoundStart?.visibility = View.INVISIBLE
            _syncDataHolder?.detach()
            _syncDataHolder = null
        }
    }

    override fun provideConsole(): SharkBiteGameConsole {
        return _console.sharkBiteGame()
    }

    /**
     * Drops any previous arrow animation first. Its listeners are removed before cancel, so its
     * end callback cannot hide the views chosen by this call. A null direction hides both arrows.
     * Direction 0 selects the clockwise arrow, and any other value selects the anticlockwise one.
     */
    override fun onReceivedDirectionVisible(isTurn: Boolean, @SharkBiteConfig.Direction direction: Int?) {
        _directionAnimator?.let {
            _directionAnimator = null
            it.removeAllListeners()
            it.cancel()
        }
        if (direction == null) {
            sharkBitePlayingHolder_iv_playingDirectionClockwise?.visibility = View.INVISIBLE
            sharkBitePlayingHolder_iv_playingDirectionAnticlockwise?.visibility = View.INVISIBLE
        } else {
            // directionView is the arrow to emphasise; disappearView is the other arrow, which
            // must fade out.
            val (directionView, disappearView) = if (direction == 0) Pair(sharkBitePlayingHolder_iv_playingDirectionClockwise, sharkBitePlayingHolder_iv_playingDirectionAnticlockwise) else Pair(sharkBitePlayingHolder_iv_playingDirectionAnticlockwise, sharkBitePlayingHolder_iv_playingDirectionClockwise)
            // With the turn flag, all three fades start together. The chosen arrow goes 0 to 1
            // during 0-200 ms, then 1 to 0.3 during 500-700 ms because of its start delay. The
            // other arrow goes 1 to 0 during 0-200 ms. The chosen arrow settles at 0.3 alpha.
            if (isTurn && directionView != null && disappearView != null) {
                directionView.visibility = View.VISIBLE
                directionView.alpha = 0f
                val aniImageAlphaDirectionLaunch = ObjectAnimator.ofFloat(directionView, "alpha", 0f, 1f).apply {
                    duration = 200
                    interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
                }
                val aniImageAlphaDirectionExit = ObjectAnimator.ofFloat(directionView, "alpha", 1f, 0.3f).apply {
                    startDelay = 500
                    duration = 200
                    interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
                }
                disappearView.visibility = View.VISIBLE
                disappearView.alpha = 1f
                val aniImageAlphaDirectionDisappear = ObjectAnimator.ofFloat(disappearView, "alpha", 1f, 0f).apply {
                    duration = 200
                    interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
                }
                val directionAnimatorSet = AnimatorSet().apply {
                    playTogether(aniImageAlphaDirectionLaunch, aniImageAlphaDirectionExit, aniImageAlphaDirectionDisappear)
                    addListener(object : AnimatorListenerAdapter() {
                        // Only the still-current set hides the faded arrow and clears the field. A
                        // set replaced by a newer call leaves both alone.
                        override fun onAnimationEnd(animation: Animator) {
                            if (animation == _directionAnimator) {
                                disappearView.visibility = View.INVISIBLE
                                _directionAnimator = null
                            }
                        }
                    })
                }
                _directionAnimator = directionAnimatorSet
                directionAnimatorSet.start()
            } else {
                // Without the turn flag there is no cross-fade. The chosen arrow is made visible
                // and the other one set INVISIBLE.
                val view: View?
                val lastDirection: Boolean
                if (direction == 0) {
                    // lastDirection is true only when the arrow existed and was not visible before
                    // this call; in that case it is made visible here. A missing view yields false
                    // through the == true check.
                    lastDirection = sharkBitePlayingHolder_iv_playingDirectionClockwise?.let { it.visibility != View.VISIBLE }.let {
                        it == true
                    }.also { if (it) sharkBitePlayingHolder_iv_playingDirectionClockwise?.visibility = View.VISIBLE }
                    sharkBitePlayingHolder_iv_playingDirectionAnticlockwise?.let {
                        if (it.visibility != View.INVISIBLE) {
                            it.visibility = View.INVISIBLE
                        }
                    }
                    view = sharkBitePlayingHolder_iv_playingDirectionClockwise
                } else {
                    sharkBitePlayingHolder_iv_playingDirectionClockwise?.let {
                        if (it.visibility != View.INVISIBLE) {
                            it.visibility = View.INVISIBLE
                        }
                    }
                    lastDirection = sharkBitePlayingHolder_iv_playingDirectionAnticlockwise?.let { it.visibility != View.VISIBLE }.let {
                        it == true
                    }.also { if (it) sharkBitePlayingHolder_iv_playingDirectionAnticlockwise?.visibility = View.VISIBLE }
                    view = sharkBitePlayingHolder_iv_playingDirectionAnticlockwise
                }
                view?.let {
                    // An arrow that just appeared fades from 1 to 0.3 over 500 ms. For example,
                    // direction 1 with the anticlockwise arrow INVISIBLE ends at 0.3 after half a
                    // second. An arrow that was already visible jumps straight to 0.3.
                    if (lastDirection) {
                        val alpha = ObjectAnimator.ofFloat(it, "alpha", 1f, 0.3f).apply {
                            duration = 500
                            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    if (animation == _directionAnimator) {
                                        _directionAnimator = null
                                    }
                                }
                            })
                        }
                        _directionAnimator = alpha
                        alpha.start()
                    } else {
                        it.alpha = 0.3f
                    }
                }
            }
        }
    }

    /**
     * Lazy, so the provider is built on first use. It reads _topAreaHolder and the anchors on
     * each call, so it always sees the current holders.
     */
    private val _locationProvider: SharkBiteGameLocationProvider by lazy { PlayingLocationProvider(this) }

    /**
     * Returns null until loadView has created the hand cards holder.
     */
    override fun privateHandCardAuthor(): ViewLocationProvider? {
        return _handCardsHolder?.privateHandCardAuthor()
    }

    /**
     * Resolved through the shared location provider, so the result follows the current holders on
     * each call.
     */
    override fun provideSeatCardAuthor(seatIndex: Int): ViewLocationProvider? {
        return _locationProvider.provideSeatHandCardsLocation(seatIndex)
    }

    override fun privateLastHandCardHolder(card: SharkBiteCard?): SharkBiteHandCardHolder? {
        return _handCardsHolder?.privateLastHandCardHolder(card)
    }

    /**
     * The plural quantity is at least 1 while the formatted number stays unchanged. For example, 0
     * available teeth selects the quantity-1 form but still shows 0.
     */
    override fun onAvailableOrDangerToothCountChanged(availableCount: Int, dangerCount: Int) {
        sharkBitePlayingHolder_tv_tipsTotal?.let {
            it.text = availableCount.toString()
        }
        sharkBitePlayingHolder_tv_tipsDanger?.let {
            it.text = dangerCount.toString()
        }
        sharkBitePlayingHolder_tv_tipsTeeth?.let {
            it.text = it.context.resources.getQuantityString(R.plurals.shark_bite_press_teeth_tips_2, 1.coerceAtLeast(availableCount), availableCount)
        }

    }

    /**
     * The result's position is reduced by one before it reaches the model controller, so position
     * 1 becomes 0.
     */
    override fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity, lastTooth: Boolean, escaped: Boolean, sharkModelController: SharkBiteGameSharkModelController) {
        SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.TOOTH_PRESSED, false)
        sharkModelController.pressTooth(extractToothResult.position - 1, null)
    }

    /**
     * A change in the card selection closes the guide and the select-card hint before the top area
     * hears about it.
     */
    override fun onReceivedSelectedCardChanged(selectedCards: Array<SharkBiteCard>?, isSelfPlayButtonEnable: Boolean) {
        dismissGuide()
        onReceivedSelectedCardHintStateChanged(false)
        _topAreaHolder?.onReceivedSelectedCardChanged(selectedCards, isSelfPlayButtonEnable)
    }

    /**
     * Does nothing without a fragment activity. Each show builds a fresh sync-data holder in
     * _topContainer, detaching any previous one first. Its back action asks the listener to return
     * to the room.
     */
    override fun onReceivedSysSyncData(show: Boolean) {
        if (provideFragmentAct() == null) return
        if (show) {
            _topContainer?.let {
                _syncDataHolder?.detach()
                _syncDataHolder = SharkBiteSyncDataHolder(it, object : SharkBiteSyncDataHolder.SharkBiteSyncDataHolderListener {
                    override fun onBack() {
                        _listener?.onBackToRoom()
                    }
                }).also {
                    it.attach()
                }
            }
        } else {
            _syncDataHolder?.detach()
            _syncDataHolder = null
        }
    }

    override fun onReceivedSelfPlayerStatusChanged(player: Boolean) {
        _isSelfPlayerIntoPlayingMoment = player
    }

    private var mDangerAnimator: ObjectAnimator? = null
    /**
     * The pulse animator is created once, goes 0 to 1 to 0 alpha every 1000 ms and repeats
     * forever. It stays until a hide cancels and drops it. Each show also starts the
     * triangle-and-mark danger hint.
     */
    override fun onReceivedRefreshWaitingEscapeState(show: Boolean) {
        if (show) {
            if (sharkBitePlayingHolder_iv_playingShark_bgDanger != null && mDangerAnimator == null) {
                mDangerAnimator = ObjectAnimator.ofFloat(sharkBitePlayingHolder_iv_playingShark_bgDanger, "alpha", 0f, 1f, 0f).apply {
                    duration = 1000
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
                }
            }
            sharkBitePlayingHolder_iv_playingShark_bgDanger?.visibility = View.VISIBLE
            mDangerAnimator?.start()
            displayDangerHint()
        } else {
            mDangerAnimator?.cancel()
            mDangerAnimator = null
            // The red edge uses GONE on hide, while dismissDangerHint uses INVISIBLE for the hint
            // icons.
            sharkBitePlayingHolder_iv_playingShark_bgDanger?.visibility = View.GONE
            dismissDangerHint()
        }
    }

    /**
     * After the top area reacts to the failed play, the chat room is asked to resync the game
     * status.
     */
    override fun onReceivedRequestPlayCardFailOfPlayerOut(seatIndex: Int) {
        _topAreaHolder?.onReceivedRequestPlayCardFailOfPlayerOut(seatIndex)
        _chatRoomGameListener?.requestSyncGameStatus()
    }

    override fun onReceivedShowHandCardState(show: Boolean) {
        sharkBitePlayingHolder_fl_playCardArea?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The isAttached guard keeps the anchor from being added to _mongoliaContainer twice. The
     * anchor is read after super.attach(); it is only non-null once loadView has run.
     */
    override fun attach() {
        if (!isAttached) {
            super.attach()
            val holder = _topCardSkillAnchor
            if (holder != null) {
                _mongoliaContainer?.let {
                    it.addView(holder)
                }
            }
        }
    }

    override fun provideModel(): SharkBitePlayingConstruct.IModel {
        return SharkBitePlayingModel(_console)
    }

    /**
     * Removes the background and the anchor from whatever parents hold them, which were not
     * inflated into this holder's own root. This runs before the base detach.
     */
    override fun detach() {
        playingBg?.let {
            it.parent as? ViewGroup
        }?.let {
            it.removeView(playingBg)
        }
        _topCardSkillAnchor?.let {
            it.parent as? ViewGroup
        }?.let {
            it.removeView(_topCardSkillAnchor)
        }
        super.detach()
    }

    fun setListener(listener: Listener) {
        _listener = listener
    }

    fun setChatRoomListener(listener: VoiceChatRoomGameHolderListener?) {
        _chatRoomGameListener = listener
    }

    /**
     * Rebuilds the shark model holder from scratch. It needs an attached holder, the shark
     * container, the anchor and an activity; if any is missing it returns, leaving no model
     * holder. The new holder's render view and lottie view are handed to the presenter.
     */
    internal fun prepareModelHolder() {
        if (!isAttached) return
        _modelHolder?.detach()
        _modelHolder = null
        val attachContainer = sharkBitePlayingHolder_fl_sharkContainer ?: return
        val anchor = sharkBitePlayingHolder_v_sharkAnchor ?: return
        if (activity == null) return
        _modelHolder = SharkBiteModelHolder(anchor, attachContainer).also {
            it.attach()
            val modelView = it.renderView()
            val modelAnimator = it.lottieView()
            mPresenter.onReceivedModelRenderViewCreated(modelView, modelAnimator)
        }
    }
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        return _locationProvider.provideAvatarAreaLocation(seatIndex)
    }
    /**
     * Callbacks to the hosting screen. The top area receives the listener captured in loadView,
     * and this class calls onBackToRoom and the two view providers.
     */
    interface Listener {
        fun onBackToRoom()
        fun onSeatClick(seatIndex: Int, seat: SharkBiteSeatEntity?, locked: Boolean)
        fun onProvideMainFragmentRootViewForAnimation(): View?
        fun onProvideRoomBackgroundView(): View?
        fun setViewPager2ScrollEnable(isScrollEnable: Boolean)
    }

    /**
     * 引导动画
     */
    private var guideAnimatorSet: AnimatorSet? = null
    /**
     * Armed at the start of the player's own round and consumed when the action buttons finish
     * fading in.
     */
    private var _isAbleShowGuide = false
    /**
     * Once set, hideGuideTips1 removes the play-card mask whenever _hasCard is true; nothing shown
     * here resets the flag.
     */
    private var _isShowGuide1 = false
    /**
     * Acts only while a guide set exists. It hides both guide overlays because it does not track
     * which guide is showing.
     */
    internal fun dismissGuide() {
        guideAnimatorSet?.let {
            it.cancel()
            guideAnimatorSet = null
            hideGuideTips1()
            hideGuideTips2()
        }
    }
    /**
     * Masks the play-card button while this guide is up, even when a card is available;
     * hideGuideTips1 undoes that. The bubble pops 0 to 1.1 to 1 in 500 ms, and the tooth button
     * pulses to 1.1 every 1500 ms. After a 750 ms delay the aperture scales from 0.7 and fades in
     * and out every 750 ms. The finger fades in over 250 ms, then swings from a 33dp diagonal
     * offset to 0 and back every 1500 ms.
     */
    private fun showBeginPlayerGuideTips1() {
        _isShowGuide1 = true
        if (_hasCard == true) {
            SharkBiteConfig.Resources.displayNineResourceForeground("shark_bite_btn_masking_layer_min.webp", sharkBitePlayingHolder_tv_buttonPlayCard, false)
        }
        SharkBiteConfig.Resources.displayNineResource("shark_bite_guide_bubble_01.9.png", sharkBitePlayingHolder_tv_guideTitle, false)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_guide_aperture_01.webp", sharkBitePlayingHolder_v_guide1BtnBg, false)
        SharkBiteConfig.Resources.displayImageResource("shark_bite_guide_finger.webp", sharkBitePlayingHolder_iv_guide1Finger, false)
        sharkBitePlayingHolder_tv_guideTitle?.setText(R.string.shark_bite_guide_title_1)
        val anim = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_guideTitle, PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)).apply {
            duration = 500
            repeatCount = 0
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val pressAnim = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_buttonTooth, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val bgAnim = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_v_guide1BtnBg, PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1.1f, 1f), PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f)).apply {
            duration = 750
            startDelay = 750
            repeatCount = ValueAnimator.INFINITE
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val fingerStart = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_iv_guide1Finger, PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
            duration = 250
            repeatCount = 0
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val startOffset = DipPxConversion.dip2px(33f).toFloat()
        val fingerReact = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_iv_guide1Finger, PropertyValuesHolder.ofFloat("translationX", startOffset, 0f, startOffset), PropertyValuesHolder.ofFloat("translationY", startOffset, 0f, startOffset)).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        // The infinite repeats mean this set never ends by itself. Only dismissGuide, the button
        // hide path or view destruction stops it.
        guideAnimatorSet?.cancel()
        guideAnimatorSet = AnimatorSet().apply {
            playTogether(anim, pressAnim, bgAnim, fingerStart, fingerReact)
            // Views are made visible when the set starts rather than before, and the listener
            // removes itself after that single use.
            addListener(object :AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animation.removeAllListeners()
                    sharkBitePlayingHolder_tv_guideTitle?.visibility = View.VISIBLE
                    sharkBitePlayingHolder_v_guide1BtnBg?.visibility = View.VISIBLE
                    sharkBitePlayingHolder_iv_guide1Finger?.visibility = View.VISIBLE
                }
            })
            start()
        }
    }
    /**
     * Reuses the title bubble and fades the second aperture in over 500 ms. The aperture then
     * pulses between 1 and 0.3 alpha every 1250 ms until cancelled.
     */
    private fun showBeginPlayerGuideTips2() {
        SharkBiteConfig.Resources.displayNineResource("shark_bite_guide_bubble_01.9.png", sharkBitePlayingHolder_tv_guideTitle, false)
        SharkBiteConfig.Resources.displayViewBackground("shark_bite_guide_aperture_02.webp", sharkBitePlayingHolder_v_guide2Bg, false)
        sharkBitePlayingHolder_tv_guideTitle?.setText(R.string.shark_bite_guide_title_2)
        val anim = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_guideTitle, PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f), PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)).apply {
            duration = 500
            repeatCount = 0
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val alphaAnim = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_v_guide2Bg, PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
            duration = 500
            repeatCount = 0
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        val bgAnim = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_v_guide2Bg, PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f)).apply {
            duration = 1250
            repeatCount = ValueAnimator.INFINITE
            interpolator = SharkBiteConfig.Animation.generateLinearInterpolator()
        }
        guideAnimatorSet?.cancel()
        guideAnimatorSet = AnimatorSet().apply {
            playTogether(anim, alphaAnim, bgAnim)
            addListener(object :AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animation.removeAllListeners()
                    sharkBitePlayingHolder_tv_guideTitle?.visibility = View.VISIBLE
                    sharkBitePlayingHolder_v_guide2Bg?.visibility = View.VISIBLE
                }
            })
            start()
        }
    }
    /**
     * The mask is removed only if guide 1 has been shown and the button has a card; a button
     * without a card keeps its normal no-card mask.
     */
    private fun hideGuideTips1() {
        if (_isShowGuide1) {
            if (_hasCard == true) {
                SharkBiteConfig.Resources.displayNineResourceForeground(null, sharkBitePlayingHolder_tv_buttonPlayCard, false)
            }
        }
        sharkBitePlayingHolder_tv_guideTitle?.visibility = View.GONE
        sharkBitePlayingHolder_v_guide1BtnBg?.visibility = View.GONE
        sharkBitePlayingHolder_iv_guide1Finger?.visibility = View.GONE
    }
    private fun hideGuideTips2() {
        sharkBitePlayingHolder_tv_guideTitle?.visibility = View.GONE
        sharkBitePlayingHolder_v_guide2Bg?.visibility = View.GONE
    }
    /**
     * Shows the first guide not yet recorded, and records the flag before showing it. Automatic
     * display therefore plays each guide at most once while the stored flags last. Once both flags
     * are stored, nothing is shown.
     */
    private fun checkGuideShow() {
        if (!HelperUtils.getHelperAppInstance().hasShowSharkBiteGuideOne()) {
            HelperUtils.getHelperAppInstance().saveShowSharkBiteGuideOne()
            showBeginPlayerGuideTips1()
        }else if (!HelperUtils.getHelperAppInstance().hasShowSharkBiteGuideTwo()) {
            HelperUtils.getHelperAppInstance().saveShowSharkBiteGuideTwo()
            showBeginPlayerGuideTips2()
        }
    }

    /**
     * Removes the top area's choose-target-seat mask.
     */
    override fun onReceivedMaskHolderAutoAttached() {
        _topAreaHolder?.detachChooseTargetSeatMaskHolder()
    }

    /**
     * Lazy, so the callback is created on first access, which happens when loadView builds the
     * hand cards holder.
     */
    private val _handCardsCallback : SharkBiteHandCardsAreaHolder.HandCardsCallback by lazy { PlayingHandCardsCallback(this) }

    /**
     * While another user is diagnosing, a looping magnifier animation plays in the shark area.
     * Clearing the view stops it.
     */
    override fun onReceivedOtherUserDiagnosingStateChanged(isDiagnosing: Boolean) {
        if (isDiagnosing) {
            sharkBitePlayingHolder_fsav_sharkAnimation?.let {
                it.clear()
                it.setLoop(true)
                SharkBiteConfig.Resources.displayLottieResourceWithConfig("shark_bite_magnifier", it)
            }
        }else {
            sharkBitePlayingHolder_fsav_sharkAnimation?.clear()
        }
    }

    override fun onReceivedOtherUserBeSnatchingStateChanged(beSnatchingSeatIndex: Int) {
        // A seat without an avatar view takes the else branch and detaches any existing holder.
        val holderView = _locationProvider.provideAvatarAreaLocation(beSnatchingSeatIndex)?.view
        if (holderView != null) {
            // The holder is created against the avatar of the seat index it receives and is
            // rebuilt when the seat index changes; otherwise later calls only attach it again.
            // A seat with no avatar view detaches it.
            if (_beSnatchingHolder == null || _beSnatchingSeatIndex != beSnatchingSeatIndex) {
                _beSnatchingHolder?.detach()
                _beSnatchingHolder = null
                _beSnatchingSeatIndex = beSnatchingSeatIndex
                val container = _centerContainer
                if (container != null) {
                    val inflater = LayoutInflater.from(container.context)
                    val holder = SharkBiteBeSnatchingHolder(inflater, container, holderView)
                    _beSnatchingHolder = holder
                }
            }
            _beSnatchingHolder?.attach()
        }else {
            _beSnatchingHolder?.detach()
            _beSnatchingHolder = null
        }
    }

    /**
     * -1 marks that no seat has been recorded yet, so the first valid index always differs.
     */
    private var _beSnatchingHolder: SharkBiteBeSnatchingHolder? = null
    private var _beSnatchingSeatIndex: Int = -1

    /**
     * Skips the watcher animation whenever the local user is either the snatching seat or the
     * snatched seat. A missing card entity becomes card id -1. If buildCard returns null, the
     * method returns without animating.
     */
    override fun onReceivedDiagnosticResult(snatchedSeat: SharkBiteSeatEntity, snatchedCard: SharkBiteCard, beSnatchedSeat: SharkBiteSeatEntity, card: SharkBiteCardEntity?) {
        val ownerId = SharkBiteConfig.User.provideSelfUserId()
        if (snatchedSeat.user?.userId == ownerId) {
            return
        }
        if (beSnatchedSeat.user?.userId == ownerId) {
            return
        }
        _topAreaHolder?.onReceivedShowWatcherAnimation(snatchedSeat, beSnatchedSeat,
            SharkBiteCard.buildCard(card?.cardId ?: -1, "snatch") ?: return)
    }

    /**
     * Shows the played card in the central card area at constraint index 0. This does nothing when
     * the card-area view was missing at onViewCreated.
     */
    override fun onReceivedCardPlayedOutOfProcessTime(playedCard: SharkBiteCard) {
        _playingCardAreaHolder?.let {
            it.bindCard(playedCard)
            it.attachToConstraintContainer(0)
            it.setShowVisible(true)
        }
    }

    /**
     * On show, the description fades in over 200 ms while the background line pulses 0 to 1 to 0
     * every 1200 ms, without end. On hide, both views are reset to transparent and GONE, but only
     * if a hint set exists. A second show before a hide returns early.
     */
    override fun onReceivedSelectedCardHintStateChanged(show: Boolean) {
        if (show) {
            if (selfCardHintInAnimatorSet != null) return
            sharkBitePlayingHolder_v_selectCardBg?.let {
                it.alpha = 0f
                it.visibility = View.VISIBLE
            }
            sharkBitePlayingHolder_tv_selectCardDesc?.let {
                it.alpha = 0f
                it.visibility = View.VISIBLE
            }
            val textAni = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_tv_selectCardDesc, PropertyValuesHolder.ofFloat("alpha", 0f, 1f)).apply {
                duration = 200L
                interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
            }
            val bgAni = ObjectAnimator.ofPropertyValuesHolder(sharkBitePlayingHolder_v_selectCardBg, PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f)).apply {
                duration = 1200L
                repeatCount = ValueAnimator.INFINITE
                interpolator = SharkBiteConfig.Animation.generateEmphasizedInterpolator()
            }
            selfCardHintInAnimatorSet = AnimatorSet().apply {
                playTogether(textAni, bgAni)
                start()
            }
        }else {
            selfCardHintInAnimatorSet?.let {
                if (it.isRunning) it.end()
                selfCardHintInAnimatorSet = null
                sharkBitePlayingHolder_v_selectCardBg?.let {
                    it.alpha = 0f
                    it.visibility = View.GONE
                }
                sharkBitePlayingHolder_tv_selectCardDesc?.let {
                    it.alpha = 0f
                    it.visibility = View.GONE
                }
            }
        }
    }

    override fun onReceivedCloseGuide() {
        dismissGuide()
    }

    /**
     * A player mismatch is resolved only by asking the chat room to resync the game status.
     */
    override fun onReceivedPlayerMismatched() {
        _chatRoomGameListener?.requestSyncGameStatus()
    }

    /**
     * Lazy, so it is created during loadView, when the buttons and the shark view first register
     * it. Button taps close the guide before notifying the presenter.
     */
    private val _clickListener: View.OnClickListener by lazy {
        object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v === sharkBitePlayingHolder_tv_buttonTooth) {
                    dismissGuide()
                    mPresenter.onPressToothClick(true, false)
                } else if (v === sharkBitePlayingHolder_tv_buttonPlayCard) {
                    dismissGuide()
                    mPresenter.onPressPlayCardClick()
                } else if (v?.id == R.id.sharkBitePlayingHolder_v_playingShark) {

                    // With no card, a tap on the shark replays only guide 1, and only once guide 1
                    // is recorded but guide 2 is not. With a card or an unknown state, the tap
                    // shows the first unrecorded guide. Unlike checkGuideShow, these taps never
                    // save the flags.
                    if (_hasCard == false) {
                        if (HelperUtils.getHelperAppInstance().hasShowSharkBiteGuideOne() && !HelperUtils.getHelperAppInstance().hasShowSharkBiteGuideTwo()) {
                            showBeginPlayerGuideTips1()
                        }
                    } else {
                        if (!HelperUtils.getHelperAppInstance().hasShowSharkBiteGuideOne()) {
                            showBeginPlayerGuideTips1()
                        } else if (!HelperUtils.getHelperAppInstance().hasShowSharkBiteGuideTwo()) {
                            showBeginPlayerGuideTips2()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the existing danger animator or builds and stores a new one. The icons are shown and
     * the animator started only when it is not already running, so repeated calls do not restart
     * it.
     */
    private fun displayDangerHint() {
        val safeAnimator: Animator = _playingDangerAnimator ?: run {
            SharkBiteConfig.Animation.Others.buildOtherDangerAnimation(sharkBitePlayingHolder_iv_dangerHintMark, sharkBitePlayingHolder_iv_dangerHintTriangle)
        }.also {
            _playingDangerAnimator = it
        }
        if (!safeAnimator.isRunning) {
            sharkBitePlayingHolder_iv_dangerHintMark?.let {
                it.visibility = View.VISIBLE
            }
            sharkBitePlayingHolder_iv_dangerHintTriangle?.let {
                it.visibility = View.VISIBLE
            }
            safeAnimator.start()
        }
    }
    /**
     * Ends the animator before dropping it, so it finishes in its end state. The icons are then
     * set INVISIBLE.
     */
    private fun dismissDangerHint() {
        _playingDangerAnimator?.also {
            it.end()
        }
        _playingDangerAnimator = null
        sharkBitePlayingHolder_iv_dangerHintMark?.let {
            it.visibility = View.INVISIBLE
        }
        sharkBitePlayingHolder_iv_dangerHintTriangle?.let {
            it.visibility = View.INVISIBLE
        }
    }
}
