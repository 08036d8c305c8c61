/*
 * Drives the centre of the singer duel table. It swaps one sub-holder in and out as game process
 * values arrive, shows a banner tip text with a pop-in animation, and keeps the card-target
 * selection state. The presenter calls the IView methods. A process change detaches the current
 * sub-holder and attaches a new one into a container bound by findViews, so onCreateView must have
 * run first. Sub-holders report back through one shared forwarding listener, which either updates
 * the banner and selection state here or relays to the CenterAreaListener set by the owner. Seat
 * clicks and location queries go to whichever sub-holder is current, and yield null or false when
 * its type does not match.
 */
package com.pelnoren.chunk.game.singerduel.holders.center

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.center.dealing.SingerDuelDealingHolder
import com.pelnoren.chunk.game.singerduel.holders.center.discarding.SingerDuelDiscardingHolder
import com.pelnoren.chunk.game.singerduel.holders.center.dying.SingerDuelDyingHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.SingerDuelPlayingHolder
import com.pelnoren.chunk.game.singerduel.holders.center.shuffling.SingerDuelShufflingHolder
import com.pelnoren.chunk.game.singerduel.holders.center.waiting.SingerDuelWaitingHolder
import com.pelnoren.chunk.game.singerduel.holders.handcards.SingerDuelHandCardHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerPlayerExchangeHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerPlayerHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerRound
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerSpectatorExchangeHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.banner.SingerDuelBannerSpectatorHolder
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * 中心区域
 * 负责展示中心区域的不同显示：包括游戏进行时的横幅提示、预选卡牌指向、发牌阶段动画等
 */
class SingerDuelCenterAreaHolder(
    dependencyActivity: FragmentActivity,
    container: ViewGroup?,
    bannerContainer: ViewGroup?,
    fullScreenContainer: ViewGroup?,
    mongoliaContainer: ViewGroup?,
    locationProvider: SingerDuelGameLocationProvider,
    savedInstance: Intent?,
    console: VoiceChatRoomConsole
) : BaseMVPFrameHolder<SingerDuelCenterAreaContract.IView, SingerDuelCenterAreaContract.IPresenter, SingerDuelCenterAreaContract.IModel>(
    dependencyActivity,
    container,
    savedInstance
), SingerDuelCenterAreaContract.IView {
    /**
     * Callbacks to the owner of this holder. Selection, attack and hide-card events come from
     * sub-holders via _curHolderListener. onBannerAnimationStarted fires from the five banner
     * methods after the centre is cleared.
     */
    interface CenterAreaListener {
        /**
         * 当横幅动画开始
         */
        fun onBannerAnimationStarted()

        /**
         * 当选定卡牌目标的状态更改
         *
         * @param selfTeam        自身队
         * @param selectableSeats 可选定目标
         * @param selectedSeat    已选定目标
         */
        fun onSelectCardTargetStatusChanged(
            @SingerDuelConfig.Team selfTeam: Int,
            selectableSeats: Array<SingerDuelSeatEntity>?,
            selectedSeat: SingerDuelSeatEntity?
        )

        /**
         * 隐藏手牌
         */
        fun onInvisibleHandCards(handCardIds: IntArray?)

        /**
         * 当卡牌攻击座位的动画播放
         */
        fun onPlayCardAttackSeatAnimation(
            card: SingerDuelCard,
            targetSeat: SingerDuelSeatEntity?
        )
    }

    //---------------------------------------------------------
    // fields
    // 游戏监听
    private var _gameListener: VoiceChatRoomGameHolderListener? = null
    /**
     * The single attached sub-holder. It is replaced on process changes and set to null on -1,
     * unlisted values, view destruction, or when a banner clears a non-playing holder. Its runtime
     * type is what the provide methods and seat clicks test.
     */
    private var _curHolder: SingerDuelCenterAreaSubHolder? = null
    private val _console: VoiceChatRoomConsole = console
    /**
     * Containers outside this holder's own layout are held weakly and read with get() at each use.
     * The banner methods return early when get() gives null, but processes 4 and 6 pass the
     * possibly-null value straight into the sub-holder constructor.
     */
    private val _bannerContainerRef: WeakReference<ViewGroup?> = WeakReference(bannerContainer)
    private val _fullScreenContainerRef: WeakReference<ViewGroup?> = WeakReference(fullScreenContainer)
    private val _mongoliaContainerRef: WeakReference<ViewGroup?> = WeakReference(mongoliaContainer)
    private val _locationProvider: SingerDuelGameLocationProvider = locationProvider

    // listener
    private var _listener: CenterAreaListener? = null

    //---------------------------------------------------------
    // centerAreaSelectingCardTarget
    // 选定状态
    // 当前自身所属队（如果没有类型选定，那么值为0）
    @SingerDuelConfig.Team
    private var _selectingStateSelfTeam = 0

    // 可选定的座位实体（如果当前没有可选定座位，那么为null）
    private var _selectableSeats: Array<SingerDuelSeatEntity>? = null

    // 已选定的座位实体（当前没有选定座位，那么为null）
    private var _selectedSeat: SingerDuelSeatEntity? = null

    //---------------------------------------------------------
    // centerAreaViews
    // --------------------------------------------------------
    // bannerViews
    private var singerDuelCenterAreaHolder_cl_root: ConstraintLayout? = null
    /**
     * Banner background and its text. Both must be non-null for updateBannerTipsContent to do
     * anything.
     */
    private var singerDuelCenterAreaHolder_v_banner: View? = null
    private var singerDuelCenterAreaHolder_tv_banner: TextView? = null

    private var singerDuelCenterAreaHolder_v_cardPlayArea // 定位参考（卡牌主动打出时释放到此位置）
            : View? = null
    private var singerDuelCenterAreaHolder_v_dealDeck // 定位参考（发牌阶段卡牌从此位置发往座位上）
            : View? = null

    // 子界面固定出现位置的引用
    private var singerDuelCenterAreaHolder_fl_containerBelowBannerTipsAndAlignSeatBottom: FrameLayout? =
        null
    /**
     * These two containers are only handed to SingerDuelPlayingHolder. Waiting and dealing holders
     * use the root layout, and the other phases use the below-banner container.
     */
    private var singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignSeatBottom: FrameLayout? =
        null
    private var singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignParentBottom: FrameLayout? =
        null

    // 动画
    private var _bannerFadeInAnimation //进行中提示文本出现动画
            : Animator? = null

    //---------------------------------------------------------
    // delegate
    // 子界面的监听，转发到中心区域
    private val _curHolderListener: SingerDuelCenterAreaSubHolderListener by lazy {
        // Built lazily once, so every sub-holder receives the same instance. Because it reads
        // _listener at each event, swapping the owner listener takes effect without rewiring
        // sub-holders.
        object : SingerDuelCenterAreaSubHolderListener {
            override fun onBannerTipsContentUpdated(content: CharSequence?) {
                updateBannerTipsContent(content)
            }

            override fun onSelectCardTargetEnabled(
                @SingerDuelConfig.Team selfTeam: Int,
                selectableSeats: Array<SingerDuelSeatEntity>?,
                selectedSeat: SingerDuelSeatEntity?
            ) {
                // Not forwarded directly: the change check in updateSelectCardTargetState decides
                // whether the owner hears about it.
                updateSelectCardTargetState(selfTeam, selectableSeats, selectedSeat)
            }

            override fun onPlayCardAttackSeatAnimation(
                card: SingerDuelCard,
                targetSeat: SingerDuelSeatEntity?
            ) {
                // Relayed only when an owner listener is set; otherwise the event is dropped.
                if (null != _listener) {
                    _listener!!.onPlayCardAttackSeatAnimation(card, targetSeat)
                }
            }

            override fun onInvisibleHandCards(handCardIds: IntArray?) {
                if (null != _listener) {
                    _listener!!.onInvisibleHandCards(handCardIds)
                }
            }
        }
    }

    //---------------------------------------------------------
    // implements
    override fun providePresenter(): SingerDuelCenterAreaContract.IPresenter {
        // The presenter is given the same console this holder uses for game access.
        return SingerDuelCenterAreaPresenter(_console)
    }

    override fun provideModel(): SingerDuelCenterAreaContract.IModel {
        return SingerDuelCenterAreaModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView = inflater.inflate(
            R.layout.holder_singer_duel_center_area, container,
            false
        )
        // Views are bound here, before any process change, because the containers passed to
        // sub-holders are read from these fields.
        findViews(contentView)
        return contentView
    }

    override fun onViewDestroyed(contentView: View) {
        super.onViewDestroyed(contentView)
        // Detaches the active sub-holder together with the view, so no sub-holder stays attached
        // after destruction.
        if (null != _curHolder) {
            _curHolder!!.detach()
            _curHolder = null
        }
    }

    //region IViews
    override fun onReceivedGameProcessChanged(@SingerDuelConfig.GameProcess process: Int) {
        // Returns before any change when there is no activity. A process change arriving then is
        // ignored entirely, including the banner and selection reset.
        val curActivity = activity ?: return
        // Each listed value except -1 and 7 follows one pattern. If the current sub-holder is
        // already the right type, nothing happens. Otherwise the old one is detached, a new one is
        // built, wired with three setters, attached and stored. Values 0 and 2 also clear the
        // banner text; 3 to 6 do not. Any unlisted value, for example 1, lands in else and tears
        // everything down.
        when (process) {
            -1 -> {
                updateBannerTipsContent(null)
                // Team 0 with null seats is the no-selection state. The owner is notified only if
                // something actually differed from the stored state.
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                    _curHolder = null
                }
            }

            // A repeated 0 is a no-op: the type check keeps the same waiting holder and its state.
            0 -> if (_curHolder !is SingerDuelWaitingHolder) {
                updateBannerTipsContent(null)
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                }
                // Waiting and dealing holders attach into the root layout, unlike the later
                // phases.
                val holder = SingerDuelWaitingHolder(
                    curActivity, singerDuelCenterAreaHolder_cl_root, null, _console
                )
                // The setters run before attach(), so the sub-holder already has its listeners and
                // location provider when it attaches.
                holder.setGameListener(_gameListener)
                holder.setCenterAreaSubHolderListener(_curHolderListener)
                holder.setLocationProvider(_locationProvider)
                holder.attach()
                _curHolder = holder
            }

            2 -> if (_curHolder !is SingerDuelDealingHolder) {
                updateBannerTipsContent(null)
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                }
                val holder = SingerDuelDealingHolder(
                    curActivity, singerDuelCenterAreaHolder_cl_root
                )
                holder.setGameListener(_gameListener)
                holder.setCenterAreaSubHolderListener(_curHolderListener)
                holder.setLocationProvider(_locationProvider)
                holder.attach()
                _curHolder = holder
            }

            3 -> if (_curHolder !is SingerDuelShufflingHolder) {
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                }
                // Shuffling, playing, discarding and dying holders receive the game object from
                // the console at creation.
                val holder = SingerDuelShufflingHolder(
                    curActivity,
                    singerDuelCenterAreaHolder_fl_containerBelowBannerTipsAndAlignSeatBottom,
                    _console.singerDuelGame()
                )
                holder.setGameListener(_gameListener)
                holder.setCenterAreaSubHolderListener(_curHolderListener)
                holder.setLocationProvider(_locationProvider)
                holder.attach()
                _curHolder = holder
            }

            4 -> if (_curHolder !is SingerDuelPlayingHolder) {
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                }
                // The only sub-holder that gets all three frame containers plus the mongolia
                // container.
                val holder = SingerDuelPlayingHolder(
                    curActivity,
                    singerDuelCenterAreaHolder_fl_containerBelowBannerTipsAndAlignSeatBottom,
                    singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignSeatBottom,
                    singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignParentBottom,
                    _mongoliaContainerRef.get(),
                    _console.singerDuelGame()
                )
                holder.setGameListener(_gameListener)
                holder.setCenterAreaSubHolderListener(_curHolderListener)
                holder.setLocationProvider(_locationProvider)
                holder.attach()
                _curHolder = holder
            }

            5 -> if (_curHolder !is SingerDuelDiscardingHolder) {
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                }
                val holder = SingerDuelDiscardingHolder(
                    curActivity,
                    singerDuelCenterAreaHolder_fl_containerBelowBannerTipsAndAlignSeatBottom,
                    _console.singerDuelGame()
                )
                holder.setGameListener(_gameListener)
                holder.setCenterAreaSubHolderListener(_curHolderListener)
                holder.setLocationProvider(_locationProvider)
                holder.attach()
                _curHolder = holder
            }

            6 -> if (_curHolder !is SingerDuelDyingHolder) {
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                }
                // The dying holder also gets the full-screen container, read from its weak
                // reference now and possibly null.
                val holder = SingerDuelDyingHolder(
                    curActivity,
                    singerDuelCenterAreaHolder_fl_containerBelowBannerTipsAndAlignSeatBottom,
                    _fullScreenContainerRef.get(),
                    _console.singerDuelGame()
                )
                holder.setGameListener(_gameListener)
                holder.setCenterAreaSubHolderListener(_curHolderListener)
                holder.setLocationProvider(_locationProvider)
                holder.attach()
                _curHolder = holder
            }

            // Keeps the current sub-holder attached; only the banner text and selection are reset.
            7 -> {
                updateBannerTipsContent(null)
                updateSelectCardTargetState(0, null, null)
            }

            else -> {
                // Same teardown as -1.
                updateBannerTipsContent(null)
                updateSelectCardTargetState(0, null, null)
                if (null != _curHolder) {
                    _curHolder!!.detach()
                    _curHolder = null
                }
            }
        }
    }

    override fun onReceivedShowBannerPlayer(
        mode: SingerDuelConfig.BannerPlayer,
        endTimeMillis: Long
    ) {
        // If the banner container is gone, nothing is shown, the centre is not cleared and the
        // listener is not told.
        val bannerContainer = _bannerContainerRef.get() ?: return
        // A new banner holder is made per call and shown until endTimeMillis; this class keeps no
        // reference to it.
        SingerDuelBannerPlayerHolder(bannerContainer, mode).show(endTimeMillis)
        // Clearing follows show(). A playing holder is only emptied; any other sub-holder is
        // detached and dropped.
        clearCenterAreaContent()
        if (null != _listener) {
            _listener!!.onBannerAnimationStarted()
        }
    }

    override fun onReceivedShowBannerPlayerExchange(
        mode: SingerDuelConfig.BannerPlayerExchange,
        endTimeMillis: Long
    ) {
        val bannerContainer = _bannerContainerRef.get() ?: return
        SingerDuelBannerPlayerExchangeHolder(bannerContainer, mode).show(endTimeMillis)
        clearCenterAreaContent()
        if (null != _listener) {
            _listener!!.onBannerAnimationStarted()
        }
    }

    /**
     * Spectator banners also pass the seat number and avatar URI to the banner holder; the flow is
     * otherwise the same as the player banners.
     */
    override fun onReceivedShowBannerSpectator(
        mode: SingerDuelConfig.BannerSpectator,
        seatNo: Int,
        avatarUri: String?,
        endTimeMillis: Long
    ) {
        val bannerContainer = _bannerContainerRef.get() ?: return
        SingerDuelBannerSpectatorHolder(bannerContainer, seatNo, avatarUri, mode).show(endTimeMillis)
        clearCenterAreaContent()
        if (null != _listener) {
            _listener!!.onBannerAnimationStarted()
        }
    }

    override fun onReceivedShowBannerSpectatorExchange(
        mode: SingerDuelConfig.BannerSpectatorExchange,
        seatNo: Int,
        avatarUri: String?,
        endTimeMillis: Long
    ) {
        val bannerContainer = _bannerContainerRef.get() ?: return
        SingerDuelBannerSpectatorExchangeHolder(bannerContainer, seatNo, avatarUri, mode).show(endTimeMillis)
        clearCenterAreaContent()
        if (null != _listener) {
            _listener!!.onBannerAnimationStarted()
        }
    }

    /**
     * The round banner takes the turn and animationType instead of a mode; the clearing and
     * notification steps are unchanged.
     */
    override fun onReceivedShowBannerRound(
        turn: Int,
        animationType: Int,
        endTimeMillis: Long
    ) {
        val bannerContainer = _bannerContainerRef.get() ?: return
        SingerDuelBannerRound(bannerContainer, turn, animationType).show(endTimeMillis)
        clearCenterAreaContent()
        if (null != _listener) {
            _listener!!.onBannerAnimationStarted()
        }
    }

    //endregion
    /**
     * 设置游戏界面的监听
     */
    fun setGameListener(listener: VoiceChatRoomGameHolderListener?) {
        _gameListener = listener
        // Passed on to the active sub-holder too, since it only received the old listener when
        // built. Later sub-holders pick up _gameListener at creation.
        if (_curHolder != null) {
            _curHolder!!.setGameListener(listener)
        }
    }

    /**
     * 设置中心区域监听
     */
    fun setCenterAreaListener(listener: CenterAreaListener?) {
        // Not pushed to sub-holders. They report through _curHolderListener, which reads this
        // field per event.
        _listener = listener
    }

    /**
     * 处理座位点击事件
     *
     * @return 该事件是否被此容器消费
     */
    fun processSeatClicked(seatIndex: Int): Boolean {
        var isConsumed = false // 是否被消费
        // In 1v1 mode clicks are never consumed here, whatever the selection state.
        if (!_console.singerDuelGame().is1v1Mode()) {
            // 不是1v1的时候，那么进行可选状态下进行消耗
            if (null != _selectableSeats && _selectableSeats!!.isNotEmpty()) {
                // Any click counts as consumed while the selectable list is non-empty, even on a
                // seat outside it. For example, with selectable seats 2 and 5, a click on seat 3
                // returns true but forwards nothing.
                isConsumed = true // 可选状态下，标记为消耗
                // The loop does not stop at a match, so each array entry with that seat index
                // forwards the click once.
                for (selectableSeat in _selectableSeats!!) {
                    if (selectableSeat!!.seatIndex == seatIndex) {
                        // Forwarding only reaches a playing holder; in other phases the click is
                        // still reported as consumed.
                        if (_curHolder is SingerDuelPlayingHolder) {
                            (_curHolder as SingerDuelPlayingHolder?)?.processCardTargetSelectableSeatClicked(
                                seatIndex
                            )
                        }
                    }
                }
            }
        }
        return isConsumed
    }

    /**
     * 获取发牌堆的位置参考
     */
    fun provideDealDeckLocation(): ViewLocationProvider? {
        // Builds a new provider on each call from the deal deck view, which stays null until
        // onCreateView has run.
        return ViewLocationProvider(singerDuelCenterAreaHolder_v_dealDeck)
    }

    /**
     * 获取卡牌打出区域的位置参考
     */
    fun provideCardPlayAreaLocation(): ViewLocationProvider? {
        return ViewLocationProvider(singerDuelCenterAreaHolder_v_cardPlayArea)
    }

    /**
     * 获取检查卡牌时的卡牌显示区域（该方法仅在游戏进行阶段有效，否则为null）
     */
    fun provideExamineCardPlayAreaLocation(): ViewLocationProvider? {
        // as? yields null when there is no sub-holder or it is another type, so the caller gets
        // null outside the playing phase.
        return (_curHolder as? SingerDuelPlayingHolder?)?.provideExamineCardPlayAreaLocation()
    }

    /**
     * 获取弃牌阶段时的弃牌区位置参考（仅在弃牌阶段有效，否则为null）
     */
    fun provideDiscardDeckLocation(): ViewLocationProvider? {
        // Same pattern: non-null only while a discarding holder is current.
        return (_curHolder as? SingerDuelDiscardingHolder?)?.provideDiscardDeckLocation()
    }

    /**
     * 针对等待阶段提供指定座位号的头像位置参考（仅在等待阶段有效，否则为null）
     */
    fun provideWaitingSeatAvatarLocationProvider(seatIndex: Int): ViewLocationProvider? {
        // Non-null only while the waiting holder is current; the seat index is passed through
        // unchanged.
        return (_curHolder as? SingerDuelWaitingHolder?)?.provideWaitingSeatAvatarLocationProvider(
            seatIndex
        )
    }

    /**
     * 当弃牌视图过渡完成
     */
    fun onDiscardViewTransitionFinished() {
        (_curHolder as? SingerDuelDiscardingHolder?)?.onDiscardViewTransitionFinished()
    }

    /**
     * 当响应检查卡牌的过渡动画结束，交由进行中界面处理
     *
     * @param respondingCardHolder 响应的手牌
     * @return 是否已被进行中界面处理
     */
    fun onRespondingExamineCardTransitionAnimationFinished(respondingCardHolder: SingerDuelHandCardHolder): Boolean {
        // True only if a playing holder is current and it reports that it handled the card.
        return null != _curHolder && _curHolder is SingerDuelPlayingHolder && (_curHolder as SingerDuelPlayingHolder?)!!.onRespondingExamineCardTransitionAnimationFinished(
            respondingCardHolder
        )
    }

    /**
     * 当他人发起顺手牵羊的动画开始
     */
    fun onOthersSnatchCardTransitionAnimationStarted() {
        // Unlike clearCenterAreaContent, a non-playing holder is left attached here; only a
        // playing holder is emptied.
        updateBannerTipsContent(null)
        if (_curHolder is SingerDuelPlayingHolder) {
            (_curHolder as SingerDuelPlayingHolder).clearContent()
        }
    }

    /**
     * 清空中心区域的内容（进行中界面清空内容，其它子界面移除）
     */
    private fun clearCenterAreaContent() {
        // Banner tips are hidden in every case. The selection state is not reset here.
        updateBannerTipsContent(null)
        if (_curHolder is SingerDuelPlayingHolder) {
            (_curHolder as SingerDuelPlayingHolder).clearContent()
        } else {
            if (null != _curHolder) {
                _curHolder!!.detach()
                _curHolder = null
            }
        }
    }

    //---------------------------------------------------------
    // privates
    private fun findViews(contentView: View) {
        // A missing id leaves the field null. Later uses then skip the work or pass null on to
        // sub-holders.
        singerDuelCenterAreaHolder_cl_root =
            contentView.findViewById<View?>(R.id.singerDuelCenterAreaHolder_cl_root) as ConstraintLayout?
        singerDuelCenterAreaHolder_v_banner =
            contentView.findViewById(R.id.singerDuelCenterAreaHolder_v_banner)
        singerDuelCenterAreaHolder_tv_banner =
            contentView.findViewById<View?>(R.id.singerDuelCenterAreaHolder_tv_banner) as TextView?
        singerDuelCenterAreaHolder_v_cardPlayArea =
            contentView.findViewById(R.id.singerDuelCenterAreaHolder_v_cardPlayArea)
        singerDuelCenterAreaHolder_v_dealDeck =
            contentView.findViewById(R.id.singerDuelCenterAreaHolder_v_dealDeck)
        singerDuelCenterAreaHolder_fl_containerBelowBannerTipsAndAlignSeatBottom =
            contentView.findViewById<View?>(R.id.singerDuelCenterAreaHolder_fl_containerBelowBannerTipsAndAlignSeatBottom) as FrameLayout?
        singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignSeatBottom =
            contentView.findViewById<View?>(R.id.singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignSeatBottom) as FrameLayout?
        singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignParentBottom =
            contentView.findViewById<View?>(R.id.singerDuelCenterAreaHolder_fl_containerBelowProcessAreaAndAlignParentBottom) as FrameLayout?

        // init
        SingerDuelConfig.Resources.displayViewBackground(
            "music_killers_room_desktop_banner.webp",
            singerDuelCenterAreaHolder_v_banner, false
        )
    }

    /**
     * 更新横幅提示内容
     *
     * @param content 允许为null或空，这种情况将进行文本隐藏
     */
    private fun updateBannerTipsContent(content: CharSequence?) {
        val view = singerDuelCenterAreaHolder_v_banner ?: return
        val tvBanner = singerDuelCenterAreaHolder_tv_banner ?: return
        // Null or empty content hides both views; "" takes the else branch just like null.
        if (null != content && content.isNotEmpty()) {
            tvBanner.text = content
            // When the text is already visible only the text changes, and the animation does not
            // replay.
            if (tvBanner.visibility != View.VISIBLE) {
                // The text fades from 0 to 1 while the background grows horizontally from 0 to 1.
                // Both take 350 ms with the same interpolator.
                val fadeIn = ObjectAnimator.ofFloat(tvBanner, "alpha", 0f, 1f)
                fadeIn.duration = 350
                fadeIn.interpolator =
                    SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                val scalePop = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
                scalePop.duration = 350
                scalePop.interpolator =
                    SingerDuelConfig.Animation.generateAccelerateDecelerateInterpolator()
                val set = AnimatorSet()
                set.playTogether(fadeIn, scalePop)
                set.addListener(object : AnimatorListenerAdapter() {
                    // Views are reset and made visible at animation start, so the first frame
                    // begins from zero alpha and zero width rather than their previous values.
                    override fun onAnimationStart(animation: Animator) {
                        view.scaleX = 0f
                        view.visibility = View.VISIBLE
                        tvBanner.alpha = 0f
                        tvBanner.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Clears the field only if this set is still the current one, so a newer
                        // animation's reference is not wiped.
                        if (animation == _bannerFadeInAnimation) {
                            _bannerFadeInAnimation = null
                        }
                    }
                })
                // Stored so that a later hide request can stop it.
                _bannerFadeInAnimation = set
                set.start()
            }
        } else {
            if (null != _bannerFadeInAnimation) {
                // Listeners are removed first so end() does not run the onAnimationEnd callback.
                // end() jumps the set to its final values, and both views are then hidden below.
                _bannerFadeInAnimation!!.removeAllListeners()
                _bannerFadeInAnimation!!.end()
            }
            _bannerFadeInAnimation = null
            // INVISIBLE rather than GONE keeps the banner's space in the layout.
            view.visibility = View.INVISIBLE
            tvBanner.visibility = View.INVISIBLE
        }
    }

    /**
     * 更新选定状态
     *
     * @param selfTeam            自身队
     * @param selectableSeatArray 可选定目标
     * @param selectedSeat        已选定目标
     */
    private fun updateSelectCardTargetState(
        @SingerDuelConfig.Team selfTeam: Int,
        selectableSeatArray: Array<SingerDuelSeatEntity>?,
        selectedSeat: SingerDuelSeatEntity?
    ) {
        // The owner is notified at most once per call, even if several fields changed.
        var isUpdated = false
        if (_selectingStateSelfTeam != selfTeam) {
            isUpdated = true
            _selectingStateSelfTeam = selfTeam
        }
        // The array is compared by reference. A new array holding the same seats still counts as a
        // change, while changing the stored array in place does not.
        if (_selectableSeats !== selectableSeatArray) {
            isUpdated = true
            _selectableSeats = selectableSeatArray
        }
        // The selected seat is compared by seatIndex, so a different object for the same seat
        // keeps the old object. Null to null is no change; null to seat 3 is a change.
        if (_selectedSeat?.seatIndex != selectedSeat?.seatIndex) {
            isUpdated = true
            _selectedSeat = selectedSeat
        }
        if (isUpdated) {
            if (null != _listener) {
                // Reports the stored values. selfTeam already equals the stored team at this
                // point.
                _listener!!.onSelectCardTargetStatusChanged(
                    selfTeam,
                    _selectableSeats,
                    _selectedSeat
                )
            }
        }
    }
}
