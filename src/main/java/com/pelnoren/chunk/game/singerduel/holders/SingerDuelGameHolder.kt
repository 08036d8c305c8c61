/*
 * Builds and drives the game area of a voice chat room for the singer duel game, as an MVP holder
 * whose presenter reports game process changes through the IView callbacks. onCreateView inflates
 * the layout and findViews binds its containers. onViewCreated then creates the center, process,
 * two seat, beginner tips, hand card and button child holders and wires them through three lazy
 * callback objects, so location queries and card animations pass between siblings only via this
 * class. Events meant for the host flow through _innerGameListener to whatever listener
 * setListener last stored. _curGameProcess picks one of two fade families, one for process 0 and
 * one for the rest, on attach, detach and process changes; both write the shared
 * _fadeInOrOutFraction, and detach waits for a fade-out to finish before the base class removes
 * the view.
 */
package com.pelnoren.chunk.game.singerduel.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.holders.button.SingerDuelButtonAreaHolder
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaHolder
import com.pelnoren.chunk.game.singerduel.holders.handcards.SingerDuelHandCardHolder
import com.pelnoren.chunk.game.singerduel.holders.handcards.SingerDuelHandCardsAreaHolder
import com.pelnoren.chunk.game.singerduel.holders.process.SingerDuelProcessHolder
import com.pelnoren.chunk.game.singerduel.holders.seat.SingerDuelSeatAreaHolder
import com.pelnoren.chunk.game.singerduel.holders.tips.beginner.SingerDuelTipsBeginnerHolder
import com.pelnoren.chunk.game.singerduel.holders.tips.mic.SingerDuelTipsMicHolder
import com.pelnoren.chunk.game.singerduel.holders.vs.SingerDuelVSHolder
import com.pelnoren.chunk.model.accompany.AccompanyCollectType
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * K歌杀-游戏区 ViewHolder
 */
class SingerDuelGameHolder : BaseMVPFrameHolder<SingerDuelGameContract.IView, SingerDuelGameContract.IPresenter, SingerDuelGameContract.IModel>, SingerDuelGameContract.IView {

    /** 游戏事件监听器  */
    private var _gameListener: VoiceChatRoomGameHolderListener? = null

    /** 内部使用的游戏事件监听器  */
    private val _innerGameListener: VoiceChatRoomGameHolderListener by lazy {
        // Children get this wrapper instead of _gameListener itself, so they keep one stable
        // object while setListener later changes or clears the target. With a null target every
        // forwarded call is dropped, and the calls that return a View yield null.
        object : VoiceChatRoomGameHolderListener {
            override fun offsetChatAreaBottom(offsetWithBottomBar: Int) {
                _gameListener?.offsetChatAreaBottom(offsetWithBottomBar)
            }

            override fun hideRightWindow(hide: Boolean) {
                _gameListener?.hideRightWindow(hide)
            }

            override fun onSeatClicked(
                seatIndex: Int,
                member: VoiceChatRoomMemberEntity?,
                isLocked: Boolean,
                isPhysically: Boolean) {
                // A physical click is first offered to the center holder. The click reaches the
                // host listener only when that call does not return true, which includes a null
                // center holder. Non-physical clicks always go to the host.
                if (isPhysically && _centerHolder?.processSeatClicked(seatIndex) == true) {
                    // Do nothing.
                } else _gameListener?.onSeatClicked(seatIndex, member, isLocked, isPhysically)
            }

            override fun onInviteClicked() {
                // The presenter gets the first chance at an invite click; the host listener hears
                // of it only when processInviteClicked returns false.
                if (!mPresenter.processInviteClicked()) {
                    _gameListener?.onInviteClicked()
                }
            }

            override fun onWantPlayInviteClicked() {
                _gameListener?.onWantPlayInviteClicked()
            }

            override fun onSwitchToPlayerClick(isFromJoinRoom: Boolean, pendingToUserSeat: SingerDuelSeatEntity?) {
                _gameListener?.onSwitchToPlayerClick(isFromJoinRoom, pendingToUserSeat)
            }

            override fun onCancelPrepareInAutoStartGame() {
                _gameListener?.onCancelPrepareInAutoStartGame()
            }

            override fun onStartGameFailedBecauseIsInPunish() {
                _gameListener?.onStartGameFailedBecauseIsInPunish()
            }

            override fun onCollectAccompany(beatId: Int, @AccompanyCollectType.AccompanyCollectTypeDef type: String) {
                _gameListener?.onCollectAccompany(beatId, type)
            }

            override fun onFadeOutBottomAreaEnabled(enabled: Boolean) {
                _gameListener?.onFadeOutBottomAreaEnabled(enabled)
            }

            override fun processChangeStyleClicked() {
                _gameListener?.processChangeStyleClicked()
            }

            override fun onAvatarLocationDeprecated() {
                _gameListener?.onAvatarLocationDeprecated()
            }

            override fun onHideAllViews(hideAll: Boolean, durationEndWithLocalTime: Long) {
                _gameListener?.onHideAllViews(hideAll, durationEndWithLocalTime)
            }

            override fun onProvideMainFragmentRootViewForAnimation(): View? {
                return _gameListener?.onProvideMainFragmentRootViewForAnimation()
            }

            override fun onProvideRoomBackgroundView(): View? {
                return _gameListener?.onProvideRoomBackgroundView()
            }

            override fun setViewPager2ScrollEnable(scrollEnable: Boolean) {
                _gameListener?.setViewPager2ScrollEnable(scrollEnable)
            }

            override fun requestSyncGameStatus() {
                _gameListener?.requestSyncGameStatus()
            }

            override fun onExitRoomClick() {
                _gameListener?.onExitRoomClick()
            }

            override fun turnOffSeatInIllegalState() {
                _gameListener?.turnOffSeatInIllegalState()
            }
        }
    }

    /** 弱引用的，用于全屏动画浮层的父容器 [ViewGroup]  */
    private val _fullScreenContainerRef: WeakReference<ViewGroup?>

    /** 弱引用的，用于有背景动画的动画浮层的父容器 [ViewGroup]  */
    private val _mongoliaContainerRef: WeakReference<ViewGroup?>

    /**
     * The room console shared with the presenter and the child holders; the seat and hand card
     * holders get its singerDuelGame() game state, and findViews reads the 1v1 mode from it.
     */
    private var _console: VoiceChatRoomConsole

    /** 当前游戏流程  */
    @SingerDuelConfig.GameProcess
    private var _curGameProcess: Int = -2

    /**
     * Read back from the intent extra that createInstance writes under the key "is". It falls back
     * to true when the intent or the extra is missing. Only onAddToContainer consults it.
     */
    private val _playFadeInAnimation: Boolean = intent?.getBooleanExtra("is", true) ?: true

    /** 是否已加入父容器  */
    private var _isAttached: Boolean = false

    /** 根布局，用于播放VS动画  */
    private var singerDuelGameHolder_cl_root: ConstraintLayout? = null

    /** 游戏显示区域的 根布局  */
    private var singerDuelGameHolder_cl_gameDisplay: ConstraintLayout? = null

    /** 游戏流程提示区域的 根布局  */
    private var singerDuelGameHolder_fl_processAreaContainer: FrameLayout? = null

    /** 游戏中央区域的 根布局  */
    private var singerDuelGameHolder_fl_centerAreaContainer: FrameLayout? = null

    /** 游戏中央区域上方，播放动画的容器 [FrameLayout]  */
    private var singerDuelGameHolder_fl_bannerContainer: FrameLayout? = null

    /** 红色队伍座位的 根布局  */
    private var singerDuelGameHolder_fl_redTeamSeatsContainer: FrameLayout? = null

    /** 蓝色队伍座位的 根布局  */
    private var singerDuelGameHolder_fl_blueTeamSeatsContainer: FrameLayout? = null

    /** 等待流程起始侧的装饰View  */
    private var singerDuelGameHolder_v_waitingHolderDecorationStart: View? = null

    /** 等待流程结束侧的装饰View  */
    private var singerDuelGameHolder_v_waitingHolderDecorationEnd: View? = null

    /** 等待流程的 fade in（动画出现）动画  */
    private var _fadeInAnimatorForWaitingProcess: ValueAnimator? = null

    /** 等待流程的 fade out（动画消失）动画  */
    private var _fadeOutAnimatorForWaitingProcess: ValueAnimator? = null

    /** 当前淡入/淡出进度，初始为 -1  */
    private var _fadeInOrOutFraction = -1f

    /** 除等待流程外的流程的 fade in（动画出现）动画  */
    private var _fadeInAnimatorForGamingProcess: ValueAnimator? = null

    /** 除等待流程外的流程的 fade out（动画消失）动画  */
    private var _fadeOutAnimatorForGamingProcess: ValueAnimator? = null
    /*---------------------------- < 子View > ----------------------------*/
    /** VS动画  */
    private var _vsStartingHolder: SingerDuelVSHolder? = null

    /** 中央游戏区域  */
    private var _centerHolder: SingerDuelCenterAreaHolder? = null

    /** 游戏流程提示区域的  */
    private var _processHolder: SingerDuelProcessHolder? = null

    /** 红色队伍座位区域  */
    private var _redTeamSeatsHolder: SingerDuelSeatAreaHolder? = null

    /** 蓝色队伍座位区域  */
    private var _blueTeamSeatsHolder: SingerDuelSeatAreaHolder? = null

    /** 新手引导提示框  */
    private var _tipsBeginnerHolder: SingerDuelTipsBeginnerHolder? = null

    /** 盘麦阶段的上下麦提示 Tips框  */
    private var _tipsMicHolder: SingerDuelTipsMicHolder? = null

    /** 手牌区域  */
    private var _handCardsHolder: SingerDuelHandCardsAreaHolder? = null

    /** 按钮区域  */
    private var _buttonHolder: SingerDuelButtonAreaHolder? = null

    /**
     * Private, so instances come from createInstance, which packs the fade-in flag into the
     * intent. The two overlay containers are held weakly, so onViewCreated may read null from them
     * and pass that null on to the child holders.
     */
    private constructor(
        dependencyActivity: FragmentActivity,
        container: ViewGroup?,
        fullscreenContainer: ViewGroup?,
        mongoliaContainer: ViewGroup?,
        intent: Intent,
        console: VoiceChatRoomConsole
    ) : super(dependencyActivity, container, intent) {
        _console = console
        _fullScreenContainerRef = WeakReference<ViewGroup?>(fullscreenContainer)
        _mongoliaContainerRef = WeakReference<ViewGroup?>(mongoliaContainer)
    }
    /*---------------------------- < Presenter相关 > ----------------------------*/
    override fun providePresenter(): SingerDuelGameContract.IPresenter {
        // Built with the same console the child holders use, so presenter and children read one
        // game state.
        return SingerDuelGamePresenter(_console)
    }

    override fun provideModel(): SingerDuelGameContract.IModel {
        return SingerDuelGameModel()
    }

    /*---------------------------- </ Presenter相关 > ----------------------------*/
    /*---------------------------- < 生命周期 > ----------------------------*/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // Inflated without attaching. findViews has to run here, before onViewCreated, because the
        // child holders created there take the containers it binds.
        val view: View = inflater.inflate(R.layout.holder_singer_duel_game, container, false)
        findViews(view)
        return view
    }

    override fun onViewCreated(contentView: View) {
        // When activity is null, no child holder is built and the child fields keep their old
        // values; super.onViewCreated still runs after this block.
        activity?.let { activity ->
            val fullScreenContainer: ViewGroup? = _fullScreenContainerRef.get()

            val mongoliaContainer: ViewGroup? = _mongoliaContainerRef.get()

            // Each existing child is detached before it is replaced, so a repeated onViewCreated
            // does not leave an old child attached next to the new one.
            _centerHolder?.detach()
            // The center holder gets the inner listener, _centerAreaListener, and the shared
            // _locationProvider, through which it asks for hand card and seat positions owned by
            // its siblings.
            _centerHolder = SingerDuelCenterAreaHolder(
                activity,
                singerDuelGameHolder_fl_centerAreaContainer, singerDuelGameHolder_fl_bannerContainer,
                fullScreenContainer, mongoliaContainer,
                _locationProvider,
                null, _console).apply {
                setGameListener(_innerGameListener)
                setCenterAreaListener(_centerAreaListener)
                attach()
            }

            _processHolder?.detach()
            _processHolder = SingerDuelProcessHolder(activity, singerDuelGameHolder_fl_processAreaContainer, null, _console, _innerGameListener).apply {
                attach()
            }

            _redTeamSeatsHolder?.detach()
            // The red seats are built with team 1 and the blue seats with team 2. The same numbers
            // route team lookups in the beginner tips provider and in _centerAreaListener.
            _redTeamSeatsHolder = SingerDuelSeatAreaHolder(
                activity, singerDuelGameHolder_fl_redTeamSeatsContainer, null,
                1,
                _console.singerDuelGame()).apply {
                setListener(_innerGameListener)
                attach()
            }

            _blueTeamSeatsHolder?.detach()
            _blueTeamSeatsHolder = SingerDuelSeatAreaHolder(
                activity, singerDuelGameHolder_fl_blueTeamSeatsContainer, null,
                2,
                _console.singerDuelGame()).apply {
                setListener(_innerGameListener)
                attach()
            }

            _tipsBeginnerHolder?.detach()
            // The beginner tips holder is not attached here. It only receives a provider that maps
            // team 1 to the red seats and team 2 to the blue seats, and returns null for any other
            // team or when that seat holder is absent.
            _tipsBeginnerHolder = SingerDuelTipsBeginnerHolder(activity, fullScreenContainer, _console,
                object : SingerDuelTipsBeginnerHolder.ISingerDuelTipsBeginnerHolder {
                    override fun provideSeatAvatarLocationProvider(team: Int, seatIndex: Int): ViewLocationProvider? {
                        var provider: ViewLocationProvider? = null
                        when (team) {
                            1 -> provider = _redTeamSeatsHolder?.provideSeatAvatarLocationProvider(seatIndex)
                            2 -> provider = _blueTeamSeatsHolder?.provideSeatAvatarLocationProvider(seatIndex)
                            else -> {}
                        }
                        return provider
                    }
                })

            _handCardsHolder?.detach()
            // Hand cards are hosted in the full screen container, not in this layout. They report
            // transition progress back through _handCardsTransitionCallback.
            _handCardsHolder = SingerDuelHandCardsAreaHolder(
                activity, fullScreenContainer, null, _console.singerDuelGame(),
                _locationProvider, _handCardsTransitionCallback,
                _innerGameListener).apply { attach() }

            _buttonHolder?.detach()
            _buttonHolder = SingerDuelButtonAreaHolder(activity, fullScreenContainer, null, _console).apply { attach() }

            // Any VS holder left over is dismissed, so a rebuilt layout starts without it.
            _vsStartingHolder?.dismiss()
        }
        super.onViewCreated(contentView)
    }

    override fun onDestroyView() {
        // After the base class tears down, every child except the VS holder is detached and set to
        // null. Later callbacks on this object then find null children, and their ?. calls do
        // nothing.
        super.onDestroyView()
        _centerHolder?.detach()
        _centerHolder = null

        _processHolder?.detach()
        _processHolder = null

        _redTeamSeatsHolder?.detach()
        _redTeamSeatsHolder = null

        _blueTeamSeatsHolder?.detach()
        _blueTeamSeatsHolder = null

        _handCardsHolder?.detach()
        _handCardsHolder = null

        _tipsMicHolder?.detach()
        _tipsMicHolder = null

        _tipsBeginnerHolder?.detachAll()
        _tipsBeginnerHolder = null

        _buttonHolder?.detach()
        _buttonHolder = null
    }

    override fun onAddToContainer(contentView: View, container: ViewGroup) {
        super.onAddToContainer(contentView, container)
        // Recorded so that detach knows the view sits in a container and plays a fade-out before
        // removal.
        _isAttached = true

        // Processes -2 and 1 jump to fraction 0 with no animation. Process 0 fades in the waiting
        // layout. Every other process fades in the gaming layout, or shows it at once when the
        // caller asked for no fade-in.
        when (_curGameProcess) {
            0 -> if (_playFadeInAnimation) playFadeInAnimationForWaitingProcess() else changeFadeInOutFractionForWaitingProcess(1f)
            -2 -> changeFadeInOutFractionForWaitingProcess(0f)
            1 -> changeFadeInOutFractionForWaitingProcess(0f)
            else -> if (_playFadeInAnimation) playFadeInAnimationForGamingProcess() else changeFadeInOutFractionForGamingProcess(1f)
        }
    }

    override fun detach() {
        // When the view was never added, the base detach runs at once and the presenter is not
        // notified here.
        if (_isAttached) {
            // The presenter is notified as soon as detach begins, ahead of the 350 ms fade-out
            // rather than after it.
            mPresenter.processIViewDestroyedBeforeAnimation()
            when (_curGameProcess) {
                // super.detach is deferred into _fadeOutFinishedAction. If a fade-out of the same
                // family is already running, the action is attached to that running animation, so
                // removal happens when it ends. Processes -2 and 1 skip the animation and detach
                // at once.
                0 -> playFadeOutAnimationForWaitingProcess(Runnable { super.detach() })
                -2 -> super.detach()
                1 -> super.detach()
                else -> playFadeOutAnimationForGamingProcess(Runnable { super.detach() })
            }
        } else super.detach()
    }
    /*---------------------------- </ 生命周期 > ----------------------------*/
    /*---------------------------- < SingerDuelGameContract.IView > ----------------------------*/
    override fun onReceivedGameProcessChanged(
        @SingerDuelConfig.GameProcess process: Int,
        team: Int,
        isInSeat: Boolean,
        isSelfRound: Boolean,
        processParams: SingerDuelGameProcessParams) {
        // The previous process matters only in the else branch, which must fade in the gaming
        // layout when leaving process 0 even though the fraction may already read 1.
        val preGameProcess: Int = _curGameProcess
        _curGameProcess = process
        when (process) {
            0 -> {
                // Hosts are told that avatar positions they cached are stale.
                // provideSeatAvatarLocationProvider switches its source for processes 0 and 1: to
                // the center holder for 0 and to null for 1.
                _gameListener?.onAvatarLocationDeprecated()
                playFadeInAnimationForWaitingProcess()
                _tipsMicHolder?.setRoundWaiting()

                _vsStartingHolder?.dismiss()
            }
            1 -> {
                _gameListener?.onAvatarLocationDeprecated()
                // The waiting layout is faded out unless the fraction is already exactly 0, as it
                // is after a finished fade-out. In that case there is nothing left to hide.
                val isInWaiting: Boolean = 0f == _fadeInOrOutFraction
                if (!isInWaiting) {
                    playFadeOutAnimationForWaitingProcess(null)
                }

                val startingProcessParams = processParams.startingProcessParams
                val seatsForVsAnimation: SparseArray<SingerDuelSeatEntity>? =
                    startingProcessParams?.seats
                // A VS holder is created only when the starting parameters carry at least one seat
                // and the root layout exists. Otherwise this process shows nothing new.
                val canPlayVSAnimation: Boolean = seatsForVsAnimation != null && seatsForVsAnimation.size() != 0
                val rootViewForVSAnimation: ConstraintLayout? =
                    singerDuelGameHolder_cl_root
                if (canPlayVSAnimation && rootViewForVSAnimation != null) {
                    // 曝光VS阶段全屏提示
                    val vsStartingHolder = SingerDuelVSHolder(
                        rootViewForVSAnimation,
                        seatsForVsAnimation
                    )
                    // -1 is passed when the parameters hold no end time.
                    vsStartingHolder.show(processParams.startingProcessParams?.animationEndTimeMillis ?: -1)
                    _vsStartingHolder = vsStartingHolder
                }
            }
            else -> {
                // A fraction of exactly 1 means a layout is already fully shown, so the fade-in is
                // skipped. Coming from process 0 is the exception: the fraction 1 then belongs to
                // the waiting layout, and the gaming layout still has to fade in. A change between
                // two processes outside 0 and 1 with fraction 1 plays nothing.
                val isInWaitingOrDisconnect: Boolean = _fadeInOrOutFraction == 1f
                if (!isInWaitingOrDisconnect || preGameProcess == 0) {
                    playFadeInAnimationForGamingProcess()
                }

                _vsStartingHolder?.dismiss()
            }
        }
    }

    override fun onShowPrepareStageMicTipsHolder() {
        // The mic tips holder is created once and reused, and every call attaches it again. With
        // no activity available the holder stays null and nothing is shown.
        if (null == _tipsMicHolder) {
            activity?.let {
                _tipsMicHolder = SingerDuelTipsMicHolder(it, _fullScreenContainerRef.get(), null,
                    object : SingerDuelTipsMicHolder.SingerDuelTipsListener {
                        override fun onJoinRoomClicked() {
                            // Joining from the tips goes through the inner listener, with
                            // isFromJoinRoom false and no pending seat.
                            _innerGameListener.onSwitchToPlayerClick(false, null)
                        }
                    })
            }
        }
        _tipsMicHolder?.attach()
    }

    override fun onDismissPrepareStageMicTipsHolder() {
        _tipsMicHolder?.detach()
    }

    override fun onReceivedShowBannerPlayer(mode: SingerDuelConfig.BannerPlayer, endTimeMillis: Long,) {
        // Banners are drawn by the center holder in the banner container it was given. Before
        // onViewCreated or after onDestroyView the call does nothing.
        _centerHolder?.onReceivedShowBannerPlayer(mode, endTimeMillis)
    }

    override fun onReceivedShowBannerSpectator(
        mode: SingerDuelConfig.BannerSpectator,
        seatNo: Int,
        avatarUri: String?,
        endTimeMillis: Long,
    ) {
        _centerHolder?.onReceivedShowBannerSpectator(mode, seatNo, avatarUri, endTimeMillis)
    }

    override fun onReceivedRejoinGameClick() {
        // Looks up the player's own seat in the game state and passes it on as the pending seat,
        // with isFromJoinRoom true.
        val seatForRejoin = _console.singerDuelGame().queryUserSeat(SingerDuelConfig.User.provideSelfUserId())
        _innerGameListener.onSwitchToPlayerClick(true, seatForRejoin)
    }
    /*---------------------------- </ SingerDuelGameContract.IView > ----------------------------*/
    /*---------------------------- < public > ----------------------------*/
    fun setListener(listener: VoiceChatRoomGameHolderListener?) {
        // Replaces the target of _innerGameListener. Children keep the wrapper, so they need no
        // rewiring. Passing null silences all forwarded events.
        _gameListener = listener
    }

    /**
     * 按当前游戏流程提供座位头像的位置
     */
    fun provideSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        // Processes -2 and 1 yield no avatar position. Process 0 uses the waiting seats of the
        // center holder. Any other process asks the red seats first and falls back to blue only
        // when red returns null or is absent.
        return when (_curGameProcess) {
            -2 -> null
            0 -> _centerHolder?.provideWaitingSeatAvatarLocationProvider(seatIndex)
            1 -> null
            else -> _redTeamSeatsHolder?.provideSeatAvatarLocationProvider(seatIndex)
                ?: _blueTeamSeatsHolder?.provideSeatAvatarLocationProvider(seatIndex)
        }
    }
    /*---------------------------- </ public > ----------------------------*/
    /*---------------------------- < private > ----------------------------*/
    /*-------- < 控件初始化 相关 > --------*/
    private fun findViews(contentView: View) {
        // Each lookup stores null when its id is missing from the inflated layout, and later code
        // reaches every one of these views through ?. only.
        singerDuelGameHolder_cl_root = contentView.findViewById(R.id.singerDuelGameHolder_cl_root)
        singerDuelGameHolder_cl_gameDisplay = contentView.findViewById(R.id.singerDuelGameHolder_cl_gameDisplay)
        singerDuelGameHolder_fl_processAreaContainer = contentView.findViewById(R.id.singerDuelGameHolder_fl_processAreaContainer)
        singerDuelGameHolder_fl_centerAreaContainer = contentView.findViewById(R.id.singerDuelGameHolder_fl_centerAreaContainer)

        // The mode is read once, when the views are bound. The red and blue fields then point at
        // either the 1v1 or the 2v2 containers for the life of this view; switching mode takes a
        // new onCreateView.
        if (_console.singerDuelGame().is1v1Mode()) {
            singerDuelGameHolder_fl_redTeamSeatsContainer = contentView.findViewById(R.id.singerDuelGameHolder_fl_1v1RedTeamSeatsContainer)
            singerDuelGameHolder_fl_blueTeamSeatsContainer = contentView.findViewById(R.id.singerDuelGameHolder_fl_1v1BlueTeamSeatsContainer)
            // In 1v1 mode, each seat background view gets a 15 dp outline with clipping and the
            // same background image. The red and blue calls differ only in the third outline
            // argument.
            singerDuelGameHolder_fl_redTeamSeatsContainer?.findViewById<View>(R.id.singerDuelGameHolder_v_1v1RedTeamSeatsAreaBg)?.let {
                ViewHelper.setViewOutline(it, DipPxConversion.dip2px(15f), 3)
                it.clipToOutline = true
                SingerDuelConfig.Resources.displayViewBackground("music_killers_room_skill_detail_veins9.webp", it, false)
            }
            singerDuelGameHolder_fl_blueTeamSeatsContainer?.findViewById<View>(R.id.singerDuelGameHolder_v_1v1BlueTeamSeatsAreaBg)?.let {
                ViewHelper.setViewOutline(it, DipPxConversion.dip2px(15f), 1)
                it.clipToOutline = true
                SingerDuelConfig.Resources.displayViewBackground("music_killers_room_skill_detail_veins9.webp", it, false)
            }
        } else {
            singerDuelGameHolder_fl_redTeamSeatsContainer = contentView.findViewById(R.id.singerDuelGameHolder_fl_2v2RedTeamSeatsContainer)
            singerDuelGameHolder_fl_blueTeamSeatsContainer = contentView.findViewById(R.id.singerDuelGameHolder_fl_2v2BlueTeamSeatsContainer)
        }

        // The containers are made visible here and hidden through translation and alpha instead.
        // Each layout change re-applies the translation, because the offset is proportional to the
        // container width, which is 0 before the first layout.
        singerDuelGameHolder_fl_redTeamSeatsContainer?.apply {
            visibility = View.VISIBLE
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> refreshRedTeamSeatsContainerTranslationX() }
        }
        singerDuelGameHolder_fl_blueTeamSeatsContainer?.apply {
            visibility = View.VISIBLE
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> refreshBlueTeamSeatsContainerTranslationX() }
        }

        singerDuelGameHolder_fl_bannerContainer = contentView.findViewById(R.id.singerDuelGameHolder_fl_bannerContainer)

        singerDuelGameHolder_v_waitingHolderDecorationStart = contentView.findViewById(R.id.singerDuelGameHolder_v_waitingHolderDecorationStart)
        singerDuelGameHolder_v_waitingHolderDecorationEnd = contentView.findViewById(R.id.singerDuelGameHolder_v_waitingHolderDecorationEnd)

        // Clipping to the outline keeps the display's content and its foreground overlays inside
        // the view's outline.
        singerDuelGameHolder_cl_gameDisplay?.clipToOutline = true
        SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_desktop.webp", singerDuelGameHolder_cl_gameDisplay, false)

        SingerDuelConfig.Resources.displayViewBackground("music_killers_room_img_phase_point.webp", singerDuelGameHolder_fl_processAreaContainer, false)
        SingerDuelConfig.Resources.displayViewBackground("music_killers_img_decorate01.webp", singerDuelGameHolder_v_waitingHolderDecorationStart, false)
        SingerDuelConfig.Resources.displayViewBackgroundMirrorX("music_killers_img_decorate01.webp", singerDuelGameHolder_v_waitingHolderDecorationEnd, false)
    }

    /*-------- </ 控件初始化 相关 > --------*/
    /*-------- < 动画 相关 > --------*/
    private fun playFadeInAnimationForWaitingProcess() {
        //停止其他动画
        stopGamingFadeInOutAnimations()

        //结束其他已有动画
        _fadeOutAnimatorForWaitingProcess?.apply {
            // Listeners are removed before end(), because end() would otherwise fire
            // onAnimationEnd, snap the fraction to 0 and run the pending fade-out action. A
            // fade-out cut short here never runs its action.
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeOutAnimatorForWaitingProcess = null
        //检查自身动画
        if (_fadeInAnimatorForWaitingProcess != null) return

        // A fade-in that is already running is left alone, not restarted, so repeated calls do not
        // send the display back to 0. A new animator runs from 0 to 1 over 350 ms and feeds the
        // interpolated fraction into changeFadeInOutFractionForWaitingProcess.
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            addUpdateListener { valueAnimator: ValueAnimator ->
                val value: Float = valueAnimator.animatedFraction
                changeFadeInOutFractionForWaitingProcess(value)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The identity check ignores end callbacks from an animator that has since
                    // been replaced. Only the current one snaps the fraction to exactly 1, the
                    // value onReceivedGameProcessChanged tests for, and clears the field so the
                    // next call builds a fresh animator.
                    if (animation == _fadeInAnimatorForWaitingProcess) {
                        changeFadeInOutFractionForWaitingProcess(1f)
                        _fadeInAnimatorForWaitingProcess = null
                    }
                }
            })
        }
        _fadeInAnimatorForWaitingProcess = animator
        animator.start()
    }

    /**
     * @param onAnimationEnd 动画结束内执行
     */
    private fun playFadeOutAnimationForWaitingProcess(onAnimationEnd: Runnable?) {
        //停止其他动画
        stopGamingFadeInOutAnimations()

        //结束其他已有动画
        _fadeInAnimatorForWaitingProcess?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeInAnimatorForWaitingProcess = null
        // The action is stored before the early return. A second call during a running fade-out
        // therefore replaces the action that the running animation will execute.
        _fadeOutFinishedAction = onAnimationEnd
        //检查自身动画
        if (_fadeOutAnimatorForWaitingProcess != null) return

        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            addUpdateListener { valueAnimator: ValueAnimator ->
                val value: Float = 1f - valueAnimator.animatedFraction
                changeFadeInOutFractionForWaitingProcess(value)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (animation == _fadeOutAnimatorForWaitingProcess) {
                        // Snaps the fraction to 0, clears the field, then runs and clears the
                        // stored action. The action comes from the shared field, so it is
                        // whichever one the latest fade-out call stored, from either family.
                        changeFadeInOutFractionForWaitingProcess(0f)
                        _fadeOutAnimatorForWaitingProcess = null
                        _fadeOutFinishedAction?.run()
                        _fadeOutFinishedAction = null
                    }
                }
            })
        }
        _fadeOutAnimatorForWaitingProcess = animator
        animator.start()
    }
    /**
     * Shared by the waiting and gaming fade-outs and holds at most one pending action. The shown
     * callers pass either null or the deferred super.detach. It is cleared after it runs.
     */
    private var _fadeOutFinishedAction: Runnable? = null
    private fun playFadeInAnimationForGamingProcess() {
        //停止其他动画
        stopWaitingFadeInOutAnimations()

        //结束其他已有动画
        _fadeOutAnimatorForGamingProcess?.apply {
            // This is the same silent cancel as in the waiting fade-in: with its listeners
            // removed, the cut fade-out neither snaps to 0 nor runs its action.
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeOutAnimatorForGamingProcess = null
        //检查自身动画
        if (_fadeInAnimatorForGamingProcess != null) return

        // A fresh animator always starts from 0, not from the current fraction. A gaming fade-in
        // that replaces a half-done fade-out therefore first drops the layout to the start before
        // it rises.
        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            addUpdateListener { valueAnimator: ValueAnimator ->
                val value: Float = valueAnimator.animatedFraction
                changeFadeInOutFractionForGamingProcess(value)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // As in the waiting fade-in, only the current animator snaps to exactly 1 and
                    // clears the field.
                    if (animation == _fadeInAnimatorForGamingProcess) {
                        changeFadeInOutFractionForGamingProcess(1f)
                        _fadeInAnimatorForGamingProcess = null
                    }
                }
            })
        }
        _fadeInAnimatorForGamingProcess = animator
        animator.start()
    }

    /**
     * @param onAnimationEnd 动画结束内执行
     */
    private fun playFadeOutAnimationForGamingProcess(onAnimationEnd: Runnable?) {
        //停止其他动画
        stopWaitingFadeInOutAnimations()

        //结束其他已有动画
        _fadeInAnimatorForGamingProcess?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeInAnimatorForGamingProcess = null
        _fadeOutFinishedAction = onAnimationEnd
        //检查自身动画
        if (_fadeOutAnimatorForGamingProcess != null) return

        val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 350
            interpolator = SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
            addUpdateListener { valueAnimator: ValueAnimator ->
                val value: Float = 1f - valueAnimator.animatedFraction
                changeFadeInOutFractionForGamingProcess(value)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The field is set to null before the action runs, so an action that starts
                    // another fade-out builds a new animator instead of hitting the early return.
                    if (animation == _fadeOutAnimatorForGamingProcess) {
                        changeFadeInOutFractionForGamingProcess(0f)
                        _fadeOutAnimatorForGamingProcess = null
                        _fadeOutFinishedAction?.run()
                        _fadeOutFinishedAction = null
                    }
                }
            })
        }
        _fadeOutAnimatorForGamingProcess = animator
        animator.start()
    }

    /**
     * Cancels both waiting animators silently. The listeners go first, so no end callback snaps
     * the fraction or runs the pending action, and the views keep what the last update wrote until
     * the caller's new animation updates them.
     */
    private fun stopWaitingFadeInOutAnimations() {
        //结束 fade in
        _fadeInAnimatorForWaitingProcess?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeInAnimatorForWaitingProcess = null
        //结束 fade out
        _fadeOutAnimatorForWaitingProcess?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeOutAnimatorForWaitingProcess = null
    }

    /**
     * Mirror of stopWaitingFadeInOutAnimations for the gaming animators; the waiting fades call it
     * before they start.
     */
    private fun stopGamingFadeInOutAnimations() {
        //结束 fade in
        _fadeInAnimatorForGamingProcess?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeInAnimatorForGamingProcess = null
        //结束 fade out
        _fadeOutAnimatorForGamingProcess?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            end()
        }
        _fadeOutAnimatorForGamingProcess = null
    }

    /**
     * 等待流程动画播放期间渐变联动变换
     * @param fraction 变化百分比（0 ~ 1）
     */
    private fun changeFadeInOutFractionForWaitingProcess(fraction: Float) {
        // The guard compares against the one shared fraction, whichever fade family last wrote it.
        // An equal value therefore changes no view, even when the other family produced it.
        if (_fadeInOrOutFraction == fraction) return

        _fadeInOrOutFraction = fraction
        // The display fades and scales together around its default pivot. At 0 it is invisible and
        // collapsed; at 1 it is fully shown at normal size.
        singerDuelGameHolder_cl_gameDisplay?.apply {
            alpha = fraction
            scaleX = fraction
            scaleY = fraction
        }

        // middleX is half the display width, and 0 before layout. Example: a display 400 wide
        // gives middleX 200. A start decoration 60 wide then gets pivotX 260, 200 px past its
        // right edge. The end decoration gets pivotX -200, 200 px before its left edge. Both
        // therefore scale toward points on their inner sides.
        val middleX: Float = (singerDuelGameHolder_cl_gameDisplay?.width ?: 0) / 2f
        singerDuelGameHolder_v_waitingHolderDecorationStart?.apply {
            pivotX = width + middleX
            pivotY = height / 2f
            alpha = fraction
            scaleX = fraction
            scaleY = fraction
        }
        singerDuelGameHolder_v_waitingHolderDecorationEnd?.apply {
            pivotX = -middleX
            pivotY = height / 2f
            alpha = fraction
            scaleX = fraction
            scaleY = fraction
        }

        // In this mode the seat containers stay pushed a full width outward, red to the left and
        // blue to the right, at every fraction; only their alpha follows the fraction.
        singerDuelGameHolder_fl_redTeamSeatsContainer?.apply {
            this.alpha = fraction
            this.translationX = -width.toFloat()
        }
        singerDuelGameHolder_fl_blueTeamSeatsContainer?.apply {
            this.alpha = fraction
            this.translationX = (width.toFloat())
        }
    }

    /**
     * 除等待流程外的其它流程淡入/淡出变换
     * @param fraction 变化百分比（0 ~ 1）
     */
    private fun changeFadeInOutFractionForGamingProcess(fraction: Float) {
        if (_fadeInOrOutFraction == fraction) return

        _fadeInOrOutFraction = fraction
        // oppoFraction is how far the seats are still pushed outward. Example: fraction 0.25 and
        // width 300 give oppoFraction 0.75, so red translationX is -225 and blue is +225; at
        // fraction 1 both sit at 0.
        val oppoFraction: Float = 1f - fraction
        // The scale is reset to 1, so a display left shrunk by the waiting fade is only faded
        // here, not scaled.
        singerDuelGameHolder_cl_gameDisplay?.apply {
            alpha = fraction
            scaleX = 1f
            scaleY = 1f
        }

        // The decorations are hidden outright in this mode, whatever the fraction.
        singerDuelGameHolder_v_waitingHolderDecorationStart?.apply {
            alpha = 0f
            scaleX = 1f
            scaleY = 1f
        }

        singerDuelGameHolder_v_waitingHolderDecorationEnd?.apply {
            alpha = 0f
            scaleX = 1f
            scaleY = 1f
        }

        singerDuelGameHolder_fl_redTeamSeatsContainer?.apply {
            this.alpha = fraction
            this.translationX = -oppoFraction * width
        }
        singerDuelGameHolder_fl_blueTeamSeatsContainer?.apply {
            this.alpha = fraction
            this.translationX = (oppoFraction * width)
        }
    }

    private fun refreshRedTeamSeatsContainerTranslationX() {
        // offsetFraction is 1, fully pushed out, for processes -2 and 0, and 1 minus the shared
        // fraction otherwise. Example: any other process with fraction 0.4 and width 300 moves red
        // to -0.6 * 300 = -180.
        val offsetFraction: Float = if (_curGameProcess == -2 || _curGameProcess == 0) 1f
        else 1f - (if (_curGameProcess == 1) _fadeInOrOutFraction else _fadeInOrOutFraction)

        singerDuelGameHolder_fl_redTeamSeatsContainer?.apply {
            translationX = -offsetFraction * width
        }
    }

    private fun refreshBlueTeamSeatsContainerTranslationX() {
        // Uses the same offset as the red refresh, applied to the right: fraction 0.4 and width
        // 300 give +180.
        val offsetFraction: Float = if (_curGameProcess == -2 || _curGameProcess == 0) 1f
        else 1f - (if (_curGameProcess == 1) _fadeInOrOutFraction else _fadeInOrOutFraction)

        singerDuelGameHolder_fl_blueTeamSeatsContainer?.apply {
            translationX = (offsetFraction * width)
        }
    }
    /*-------- </ 动画 相关 > --------*/
    /*---------------------------- </ private > ----------------------------*/
    private val _locationProvider: SingerDuelGameLocationProvider by lazy {
        // Lazy, so it is created on first use in onViewCreated. Each lookup reads the current
        // child field, returning null before the children exist and after onDestroyView.
        object : SingerDuelGameLocationProvider {
            override fun provideSelfHandCardLocation(handCardId: Int): ViewLocationProvider? {
                return _handCardsHolder?.provideHandCardLocation(handCardId)
            }

            override fun provideSeatHandCardsLocation(seatIndex: Int): ViewLocationProvider? {
                // Seat hand card positions come from red first. Blue is asked only when red gives
                // null or is absent.
                val provider: ViewLocationProvider? = _redTeamSeatsHolder?.provideSeatHandCardsView(seatIndex)
                if (provider != null) return provider

                return _blueTeamSeatsHolder?.provideSeatHandCardsView(seatIndex)
            }

            override fun provideDealDeckViewLocation(): ViewLocationProvider? {
                return _centerHolder?.provideDealDeckLocation()
            }

            override fun provideCardPlayAreaLocation(): ViewLocationProvider? {
                return _centerHolder?.provideCardPlayAreaLocation()
            }

            override fun provideExamineCardPlayAreaLocation(): ViewLocationProvider? {
                return _centerHolder?.provideExamineCardPlayAreaLocation()
            }

            override fun provideDiscardDeckLocation(): ViewLocationProvider? {
                return _centerHolder?.provideDiscardDeckLocation()
            }
        }
    }

    /**
     * 中央游戏区域回调
     */
    private val _centerAreaListener: SingerDuelCenterAreaHolder.CenterAreaListener by lazy {
        // While a card target is being picked, only the opposing seat area receives the selectable
        // and selected seats; the player's own area is cleared.
        object : SingerDuelCenterAreaHolder.CenterAreaListener {
            override fun onSelectCardTargetStatusChanged(
                @SingerDuelConfig.Team selfTeam: Int,
                selectableSeats: Array<SingerDuelSeatEntity>?,
                selectedSeat: SingerDuelSeatEntity?,
            ) {
                when (selfTeam) {
                    1 -> {
                        _blueTeamSeatsHolder?.updateSelectCardTargetStatus(selectableSeats, selectedSeat)
                        _redTeamSeatsHolder?.updateSelectCardTargetStatus(null, null)
                        // 选择目标状态处理
                        if (null == selectedSeat) {
                            // Until a target is chosen, the red container and the display get
                            // foreground overlays and the blue container has none. Once a seat is
                            // selected, all three overlays are removed.
                            singerDuelGameHolder_fl_blueTeamSeatsContainer?.foreground = null
                            singerDuelGameHolder_fl_redTeamSeatsContainer?.apply {
                                foreground = ContextCompat.getDrawable(context, R.drawable.shape_solid_14181c_60_radius_right_15dp)
                            }
                            singerDuelGameHolder_cl_gameDisplay?.apply {
                                foreground = ContextCompat.getDrawable(context, R.drawable.shape_solid_14181c_60_radius_15dp)
                            }
                        } else {
                            singerDuelGameHolder_fl_blueTeamSeatsContainer?.foreground = null
                            singerDuelGameHolder_fl_redTeamSeatsContainer?.foreground = null
                            singerDuelGameHolder_cl_gameDisplay?.foreground = null
                        }
                    }
                    // Mirror case for team 2: the red seats are the targets, and the overlays go
                    // on the blue container and the display.
                    2 -> {
                        _blueTeamSeatsHolder?.updateSelectCardTargetStatus(null, null)
                        _redTeamSeatsHolder?.updateSelectCardTargetStatus(selectableSeats, selectedSeat)
                        // 选择目标状态处理
                        if (null == selectedSeat) {
                            singerDuelGameHolder_fl_blueTeamSeatsContainer?.apply {
                                foreground = ContextCompat.getDrawable(context, R.drawable.shape_solid_14181c_60_radius_left_15dp)
                            }
                            singerDuelGameHolder_fl_redTeamSeatsContainer?.foreground = null
                            singerDuelGameHolder_cl_gameDisplay?.apply {
                                foreground = ContextCompat.getDrawable(context, R.drawable.shape_solid_14181c_60_radius_15dp)
                            }
                        } else {
                            singerDuelGameHolder_fl_blueTeamSeatsContainer?.foreground = null
                            singerDuelGameHolder_fl_redTeamSeatsContainer?.foreground = null
                            singerDuelGameHolder_cl_gameDisplay?.foreground = null
                        }
                    }
                    else -> {
                        // Any other team clears both seat areas and all three overlays.
                        _blueTeamSeatsHolder?.updateSelectCardTargetStatus(null, null)
                        _redTeamSeatsHolder?.updateSelectCardTargetStatus(null, null)
                        singerDuelGameHolder_fl_blueTeamSeatsContainer?.foreground = null
                        singerDuelGameHolder_fl_redTeamSeatsContainer?.foreground = null
                        singerDuelGameHolder_cl_gameDisplay?.foreground = null
                    }
                }
            }

            override fun onInvisibleHandCards(handCardIds: IntArray?) {
                // The hand cards belong to the hand card holder, so the center area's requests to
                // hide or animate cards are relayed to it.
                _handCardsHolder?.invisibleHandCards(handCardIds)
            }

            override fun onPlayCardAttackSeatAnimation(card: SingerDuelCard, targetSeat: SingerDuelSeatEntity?) {
                _handCardsHolder?.playCardAttackSeatAnimation(card, targetSeat)
            }

            override fun onBannerAnimationStarted() {
                // When a banner starts, the process area is told it is no longer visible.
                _processHolder?.onReceivedGameProcessVisibleChanged(false)
            }
        }
    }

    /**
     * 手牌区域回调
     */
    private val _handCardsTransitionCallback: SingerDuelHandCardsAreaHolder.HandCardsTransitionCallback by lazy {
        // Lets the hand card holder report its transitions to the center holder and the seat areas
        // without holding references to them.
        object : SingerDuelHandCardsAreaHolder.HandCardsTransitionCallback {
            override fun onDiscardViewTransitionFinished() {
                _centerHolder?.onDiscardViewTransitionFinished()
            }

            override fun onRespondingExamineCardTransitionAnimationFinished(respondingCardHolder: SingerDuelHandCardHolder): Boolean {
                // Reports false when there is no center holder.
                return null != _centerHolder && _centerHolder!!.onRespondingExamineCardTransitionAnimationFinished(respondingCardHolder)
            }

            override fun onSnatchCardTransitionAnimationStarted() {
                _centerHolder?.onOthersSnatchCardTransitionAnimationStarted()
            }

            override fun onCardSkillHitSeat(hitResourceName: String, targetSeat: SingerDuelSeatEntity) {
                // The hit animation is offered to red first. Blue is asked only when red returns
                // false or is absent, so a single call triggers the animation in at most one area
                // that reports success.
                var targetSeatAnimationPlayed: Boolean =
                    _redTeamSeatsHolder?.playCardSkillHitSeatAnimation(targetSeat.seatIndex, hitResourceName) ?: false
                if (!targetSeatAnimationPlayed)
                    targetSeatAnimationPlayed = _blueTeamSeatsHolder?.playCardSkillHitSeatAnimation(
                        targetSeat.seatIndex,
                        hitResourceName
                    ) ?: false
            }
        }
    }

    companion object {
        /**
         * 创建对象
         *
         * @param dependencyActivity 依附的Activity
         * @param centerAreaContainer 中央显示区容器
         * @param fullscreenContainer 弱引用的，用于全屏动画浮层的父容器 [ViewGroup]
         * @param mongoliaContainer 弱引用的，用于有背景动画的动画浮层的父容器 [ViewGroup]
         * @param console 控制台
         * @param playFadeInAnimation 加入父容器时是否播放渐显动画
         * @return 对象
         */
        @JvmStatic
        fun createInstance(
            dependencyActivity: FragmentActivity,
            centerAreaContainer: ViewGroup?,
            fullscreenContainer: ViewGroup?,
            mongoliaContainer: ViewGroup?,
            console: VoiceChatRoomConsole,
            playFadeInAnimation: Boolean): SingerDuelGameHolder {
            // The flag travels in a fresh Intent under the key "is", which _playFadeInAnimation
            // reads back. centerAreaContainer is handed to the base class as this holder's
            // container.
            val intent = Intent()
            intent.putExtra("is", playFadeInAnimation)
            return SingerDuelGameHolder(
                dependencyActivity,
                centerAreaContainer,
                fullscreenContainer, mongoliaContainer,
                intent,
                console)
        }
    }
}
