/*
 * Drives the singer duel center area while a card is being settled. The presenter reports each
 * settlement state, and this class either swaps in or refreshes a single current settlement
 * holder, then tells the sub-holder listener whether seat targeting is on. Holders are drawn in
 * the inflated root layout or in the bottom-aligned container. Select-song and grab-card panels
 * open separately in the mongolia container, and their dismiss callback is kept so that a
 * settlement change, clearContent or view destruction can close them. Only one settlement holder
 * lives at a time: every switch detaches the old one before the new one is stored, and a holder of
 * the matching kind is reused and fed new data.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameLocationProvider
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolder
import com.pelnoren.chunk.game.singerduel.holders.center.SingerDuelCenterAreaSubHolderListener
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.examine.WaitingPlaySingCardHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.grabcard.GrabCardHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.selectingsongs.SelectingSongsLimitCardHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.selectingsongs.SelectingSongsPKCardHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.selectingsongs.SelectingSongsSingOrExamineCardHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.singsing.SingingHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting.CardSkillEnergyHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting.CardSkillMultiTargetHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting.CardSkillPKHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting.CardSkillSingleTargetHolder
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting.ThinkingHolder
import com.pelnoren.chunk.game.singerduel.holders.handcards.SingerDuelHandCardHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelPanelDismissCallback
import com.pelnoren.chunk.game.singerduel.holders.mongolia.grab.SingerDuelGrabCardBeTakeCardPlayerHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.grab.SingerDuelGrabCardHolderListener
import com.pelnoren.chunk.game.singerduel.holders.mongolia.grab.SingerDuelGrabCardTakeCardPlayerHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.grab.SingerDuelLimitGrabLineUpHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.grab.SingerDuelLimitGrabSnatchingSongHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.pk.SingerDuelPkCardSelectSongHolder
import com.pelnoren.chunk.game.singerduel.holders.mongolia.sing.SingerDuelSingCardSelectSongHolder
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * 不包含 ->  model 选择牌之前出现的， 根据类型，切歌，开唱的holder
 */
class SingerDuelPlayingHolder(
    dependencyActivity: FragmentActivity,
    containerBelowBannerTipsAndAlignSeatBottom: ViewGroup?,
    containerBelowProcessAreaAndAlignSeatBottom: ViewGroup?,
    containerBelowProcessAreaAndAlignParentBottom: ViewGroup?,
    mongoliaContainer: ViewGroup?,
    console: SingerDuelGameConsole
) : BaseMVPFrameHolder<SingerDuelPlayingContract.IView, SingerDuelPlayingContract.IPresenter, SingerDuelPlayingContract.IModel>(dependencyActivity, containerBelowBannerTipsAndAlignSeatBottom,null),
SingerDuelPlayingContract.IView , SingerDuelCenterAreaSubHolder
{
    // Root ConstraintLayout found in findViews; it stays null until onCreateView runs. The
    // thinking, single-target, multi-target, PK and energy skill holders and the sing/examine
    // selecting-songs holder are built inside it, while the other holders use the bottom-aligned
    // container.
    private var singerDuelPlayingHolder_cl_root: ConstraintLayout? = null

    //当前出牌流程的Holder
    private var _curCardSettlementProcessHolder: AbsSingerDuelPlayingProcessCardSettlementHolder? =
        null

    // Receives banner tips, target-enable switches, the attack animation and hand-card hide
    // requests; every call is null-safe, so events that arrive before a listener is set are
    // dropped.
    private var _subHolderListener: SingerDuelCenterAreaSubHolderListener? = null

    //holder内部派发的点击监听
    private var _gameListener: VoiceChatRoomGameHolderListener? = null

    // Supplies seat and hand-card screen locations to the grab panels' listeners; while it is
    // unset those listeners return null locations.
    private var _locationProvider: SingerDuelGameLocationProvider? = null

    //任何情况下需要关闭自己的监听器
    private var _singerDuelPanelDismissCallback: SingerDuelPanelDismissCallback? = null

    // One lazily created instance is passed to every SingingHolder built here, so a queue tap from
    // any singing view opens the limit-grab line-up panel.
    private val _singingHolderListener by lazy {
        object : SingingHolder.SingerDuelGameSingingHolderListener {
            override fun onLimitCardSingQueueClicked(
                singingSeat: SingerDuelSeatEntity,
                selectSongEntities: Array<SingerDuelGameSelectSongEntity>
            ) {
                showSingerDuelLimitGrabLineUpPanel(singingSeat, selectSongEntities)
            }
        }
    }

    // Used only to build the presenter in providePresenter.
    private val _console: SingerDuelGameConsole = console

    // Containers are held weakly so this holder does not keep them alive; get() can return null
    // once they are gone, and that null is passed as-is to the child holders and panels.
    private val _containerBelowProcessAreaAndAlignSeatBottom = WeakReference(containerBelowProcessAreaAndAlignSeatBottom)
    private val _containerBelowProcessAreaAndAlignParentBottom = WeakReference(containerBelowProcessAreaAndAlignParentBottom)
    private val _mongoliaContainer = WeakReference(mongoliaContainer)

    // The MVP base calls these factories; the presenter receives the game console, and the model
    // needs no arguments.
    override fun providePresenter(): SingerDuelPlayingContract.IPresenter {
        return SingerDuelPlayingPresenter(_console)
    }

    override fun provideModel(): SingerDuelPlayingContract.IModel {
        return SingerDuelPlayingModel()
    }

    // The layout is inflated with attachToRoot false and returned unattached; findViews must run
    // here so the root exists before any settlement callback builds a holder in it.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView =  inflater.inflate(R.layout.holder_singer_duel_playing, container, false);
        findViews(contentView)
        return contentView
    }

    // Teardown detaches and drops the settlement holder, so a later callback builds a fresh one
    // instead of reusing it, and then closes any open mongolia panel.
    override fun onViewDestroyed(contentView: View) {
        super.onViewDestroyed(contentView)
        _curCardSettlementProcessHolder?.detach()
        _curCardSettlementProcessHolder = null
        _singerDuelPanelDismissCallback?.onDismiss()
    }

    // The listener is handed to child holders only when they are constructed, so changing it later
    // does not reach holders that already exist.
    override fun setGameListener(listener: VoiceChatRoomGameHolderListener?) {
        _gameListener = listener
    }

    override fun setCenterAreaSubHolderListener(listener: SingerDuelCenterAreaSubHolderListener?) {
        _subHolderListener = listener
    }

    override fun setLocationProvider(locationProvider: SingerDuelGameLocationProvider) {
        _locationProvider = locationProvider
    }
    // Any change of settlement process closes the currently open mongolia panel, whatever the new
    // value is.
    override fun onReceivedCardSettlementProcessChanged(cardSettlementProcess: Int) {
        _singerDuelPanelDismissCallback?.onDismiss()
    }

    override fun onReceivedBannerTipsChanged(tips: CharSequence?) {
        _subHolderListener?.onBannerTipsContentUpdated(tips)
    }


    // Team 0 with null seats is the call used by every non-targeting state to turn seat selection
    // off. An existing ThinkingHolder is kept rather than rebuilt, but attach is called on every
    // update.
    override fun onReceivedCardSettlementChangedToThinking() {
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
        if (_curCardSettlementProcessHolder !is ThinkingHolder) {
            _curCardSettlementProcessHolder?.detach()
            _curCardSettlementProcessHolder = ThinkingHolder(singerDuelPlayingHolder_cl_root)
        }
        _curCardSettlementProcessHolder?.attach()
    }

    /**
     * 是时候让玩家选取卡牌目标了, 单体卡牌类型
     */
    override fun onReceivedCardSettlementChangedToWaitingSelectCardSingleTarget(
        @SingerDuelConfig.Team selfTeam: Int,
        selectableSeats: Array<SingerDuelSeatEntity>?,
        selectedCard: SingerDuelCard
    ) {
        //将选中牌的技能弹窗展示出来
        attachSingleTargetCardSkillHolder(selfTeam, selectedCard, null)
        // The seats become selectable with nothing chosen yet, matching the holder that was just
        // given a null selected seat.
        _subHolderListener?.onSelectCardTargetEnabled(selfTeam, selectableSeats, null)
    }

    //已经确定好了哪一个目标，预览哪一个目标的技能
    override fun onReceivedCardSettlementChangedToPreviewSingleTargetCardSkill(
        @SingerDuelConfig.Team selfTeam: Int,
        selectedCard: SingerDuelCard,
        selectableSeats: Array<SingerDuelSeatEntity>?,
        selectedSeat: SingerDuelSeatEntity
    ) {
        //将选中目标的技能弹窗展示出来
        attachSingleTargetCardSkillHolder(selfTeam, selectedCard, selectedSeat)
        // This passes the same selectable seats plus the chosen one. If the current holder has the
        // same team and skill, it is reused and only its selected seat changes.
        _subHolderListener?.onSelectCardTargetEnabled(selfTeam, selectableSeats, selectedSeat)
    }

    /**
     * 是时候让玩家预览多模式卡牌技能了
     */
    override fun onReceivedCardSettlementChangedToPreviewMultiTargetCardSkill(selectedCard: SingerDuelCard,targetSeats: Array<SingerDuelSeatEntity>?) {
        // Previewing a multi-target skill needs no seat picking, so targeting is turned off.
        attachMultiTargetCardSkillHolder(selectedCard,targetSeats)
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
    }
    override fun onReceivedCardSettlementChangedToPreviewPKCardSkill(redTeam: Array<SingerDuelSeatEntity>?, blueTeam: Array<SingerDuelSeatEntity>?) {
        // The PK preview shows both teams' seats, and seat targeting is turned off.
        attachPKCardSkillHolder(redTeam,blueTeam)
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
    }

    override fun onReceivedCardSettlementChangedToPreviewEnergyCardSkill(playingSeat: SingerDuelSeatEntity) {
        // The energy preview is built around the playing seat only, and targeting is turned off.
        attachEnergyCardSkillHolder(playingSeat)
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
    }

    override fun onReceivedCardSettlementChangedToPlayingCard(
        isPostCardAttackPlaying: Boolean,
        playingSeat: SingerDuelSeatEntity,
        playingCard: SingerDuelCard,
        targetSeat: SingerDuelSeatEntity?
    ) {
        // While a card is being played, no settlement holder is shown; the center area is emptied
        // and targeting is disabled.
        _curCardSettlementProcessHolder?.detach()
        _curCardSettlementProcessHolder = null
        _subHolderListener?.let {
            it.onSelectCardTargetEnabled(0,null,null)
            // The attack animation runs only when this flag is set and a listener exists;
            // targetSeat may be null here.
            if(isPostCardAttackPlaying) {
                it.onPlayCardAttackSeatAnimation(playingCard, targetSeat)
            }
        }
    }

    override fun onReceivedCardSettlementChangedToSelectingSongs(
        inSettlementCard: SingerDuelCard,
        playingSeat: SingerDuelSeatEntity,
        selectableSongs: Array<SingerDuelGameSelectSongEntity>,
        selectSongSeats: Array<SingerDuelSeatEntity>,
        selfSeat: SingerDuelSeatEntity?
    ) {
        // Which holder appears depends on the card's type; see attachSelectingSongsHolder.
        attachSelectingSongsHolder(inSettlementCard,selectSongSeats,selectableSongs,selfSeat)
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
    }

    override fun onReceivedCardSettlementChangedToSinging(
        inSettlementCard: SingerDuelCard,
        isSelfSinging: Boolean,
        singingSeat: SingerDuelSeatEntity,
        snippet: SingerDuelGameSingSelectSongPartEntity,
        selectSongEntities: Array<SingerDuelGameSelectSongEntity>?,
        nextPlaySingCardSeatIndex: Int
    ) {
        // The shared _singingHolderListener is attached to the singing view, so line-up taps
        // during singing reach showSingerDuelLimitGrabLineUpPanel.
        attachSingingHolder(
            inSettlementCard,
            isSelfSinging, singingSeat,
            snippet, selectSongEntities,
            nextPlaySingCardSeatIndex
        )
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
    }

    // The grab-card holder shows the seat being targeted, and seat selection is off during the
    // grab.
    override fun onReceivedCardSettlementChangedToGrabCard(targetSeat: SingerDuelSeatEntity) {
        attachGrabCardHolder(targetSeat)
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
    }

    override fun onReceivedCardSettlementChangedToWaitingPlaySingCard(
        playingSeat: SingerDuelSeatEntity,
        duringSeat: SingerDuelSeatEntity,
        allInSettlementSeats: Array<SingerDuelSeatEntity>
    ) {
        // The waiting-play holder is the only one that answers provideExamineCardPlayAreaLocation
        // and the responding-card animation callback.
        attachWaitingPlaySingCardHolder(playingSeat,duringSeat,allInSettlementSeats)
        _subHolderListener?.onSelectCardTargetEnabled(0,null,null)
    }

    /**
     * 弹出选歌面板
     */
    override fun onReceivedOpenSelectSongPanel(gameProcessParams: SingerDuelGameProcessParams, selectingSongParams: CardProcessParams.SelectingSong) {
        // Nothing opens while the activity is null. The card type picks the panel: 100000 and
        // 500000 open the same sing-card panel, differing only in the last flag (false vs true);
        // 700000 opens the PK panel and 600000 the limit-grab snatching panel. Any other type
        // opens nothing and leaves the stored dismiss callback unchanged.
        activity?.let {
            if(selectingSongParams.inSettlementCard.type() == 100000){
                _singerDuelPanelDismissCallback = SingerDuelSingCardSelectSongHolder.open(
                    it,
                    _mongoliaContainer.get(),
                    selectingSongParams.inSettlementCard.type(),
                    selectingSongParams,
                    gameProcessParams.roomId,
                    gameProcessParams.playId,
                    gameProcessParams.pipelineId,
                    false
                )
            }else if(selectingSongParams.inSettlementCard.type() == 500000){
                _singerDuelPanelDismissCallback = SingerDuelSingCardSelectSongHolder.open(
                    it,
                    _mongoliaContainer.get(),
                    selectingSongParams.inSettlementCard.type(),
                    selectingSongParams,
                    gameProcessParams.roomId,
                    gameProcessParams.playId,
                    gameProcessParams.pipelineId,
                    true
                )
            }else if(selectingSongParams.inSettlementCard.type() == 700000){
                // The team and blue playing index come from the first selecting seat. Example: a
                // 1v1 card whose first seat has seatIndex 2 gives blueTeamPlayingIndex 3 and that
                // seat's team; for a non-1v1 card the index stays 0, and with no seats both values
                // stay 0.
                val selectSongSeats = selectingSongParams.selectSongSeats
                var selectSongPlayerSeatTeam = 0
                var blueTeamPlayingIndex = 0
                if(selectingSongParams.inSettlementCard.is1v1ModeCard()){
                    if(selectSongSeats.isNotEmpty()){
                        selectSongPlayerSeatTeam = selectSongSeats[0].seatTeam
                        blueTeamPlayingIndex = selectSongSeats[0].seatIndex + 1
                    }
                }else{
                    if(selectSongSeats.isNotEmpty()){
                        selectSongPlayerSeatTeam = selectSongSeats[0].seatTeam
                    }
                }
                _singerDuelPanelDismissCallback = SingerDuelPkCardSelectSongHolder.open(
                    it,
                    _mongoliaContainer.get(),
                    selectingSongParams,
                    gameProcessParams.roomId,
                    gameProcessParams.playId,
                    gameProcessParams.pipelineId,
                    selectSongPlayerSeatTeam,
                    blueTeamPlayingIndex,
                    selectingSongParams.inSettlementCard.is1v1ModeCard()
                )
            }else if(selectingSongParams.inSettlementCard.type() == 600000){
                _singerDuelPanelDismissCallback = SingerDuelLimitGrabSnatchingSongHolder.open(
                    it,
                    _mongoliaContainer.get(),
                    selectingSongParams,
                    gameProcessParams.roomId,
                    gameProcessParams.playId,
                    gameProcessParams.pipelineId
                )
            }
        }
    }

    // Opened for the player whose card is being taken. The listener delegates hand-card hiding and
    // location lookups, and on a snatch it resets the banner and the center area.
    override fun onReceivedShowBeGrabCardPanel(
        playIngSeatIndex: Int,
        grabCardParams: CardProcessParams.SnatchCard
    ) {
        activity?.let {
            _singerDuelPanelDismissCallback = SingerDuelGrabCardBeTakeCardPlayerHolder.open(
                it,
                _mongoliaContainer.get(),
                playIngSeatIndex,
                grabCardParams,
                object : SingerDuelGrabCardHolderListener {

                    // On a snatch the banner text is cleared, the settlement holder is detached,
                    // and then sound effect 19 plays if the module's sound pool exists.
                    override fun onCardSnatched() {
                        _subHolderListener?.onBannerTipsContentUpdated(null)
                        clearCenterArea()
                        SingerDuelGameModule.soundPool()?.playEffect(19)
                    }

                    override fun onInvisibleHandCards(handCardIds: IntArray?) {
                        _subHolderListener?.onInvisibleHandCards(handCardIds)
                    }

                    // Returns null while no location provider is set.
                    override fun onProvideSeatLocation(seatIndex: Int): ViewLocationProvider? {
                        return _locationProvider?.provideSeatHandCardsLocation(seatIndex)
                    }

                    // This looks up the local player's own hand card by id, unlike
                    // onProvideSeatLocation, which looks up a seat's hand-card area by seat index.
                    override fun onProvideHandCardLocation(handCardId: Int): ViewLocationProvider? {
                        return _locationProvider?.provideSelfHandCardLocation(handCardId)
                    }

                }
            )
        }
    }

    // Opened for the player taking the card; it also receives the room, play and pipeline ids. Its
    // listener behaves exactly like the be-grabbed panel's listener.
    override fun onReceivedShowGrabCardPanel(gameProcessParams: SingerDuelGameProcessParams,grabCardParams: CardProcessParams.SnatchCard) {
        activity?.let {
            _singerDuelPanelDismissCallback =SingerDuelGrabCardTakeCardPlayerHolder.open(
                it,
                _mongoliaContainer.get(),
                grabCardParams,
                gameProcessParams.roomId,
                gameProcessParams.playId,
                gameProcessParams.pipelineId,
                object : SingerDuelGrabCardHolderListener {

                    override fun onCardSnatched() {
                        _subHolderListener?.onBannerTipsContentUpdated(null)
                        clearCenterArea()
                        SingerDuelGameModule.soundPool()?.playEffect(19)
                    }

                    override fun onInvisibleHandCards(handCardIds: IntArray?) {
                        _subHolderListener?.onInvisibleHandCards(handCardIds)
                    }

                    override fun onProvideSeatLocation(seatIndex: Int): ViewLocationProvider? {
                        return _locationProvider?.provideSeatHandCardsLocation(seatIndex)
                    }

                    override fun onProvideHandCardLocation(handCardId: Int): ViewLocationProvider? {
                        return _locationProvider?.provideSelfHandCardLocation(handCardId)
                    }

                }
            )
        }
    }

    // The panel is shown at once with a 0L argument, and nothing happens if the mongolia container
    // is gone. It is not stored as the dismiss callback, so settlement changes and clearContent do
    // not close it.
    private fun showSingerDuelLimitGrabLineUpPanel(
        singingSeat: SingerDuelSeatEntity?,
        selectSongEntities: Array<SingerDuelGameSelectSongEntity>?
    ) {
        _mongoliaContainer.get()?.let {
            SingerDuelLimitGrabLineUpHolder(
                it,
                selectSongEntities
            ).show(0L)
        }
    }

    // This removes only the settlement holder and leaves any mongolia panel open; clearContent
    // also closes the panel.
    fun clearCenterArea() {
        _curCardSettlementProcessHolder?.detach()
        _curCardSettlementProcessHolder = null
    }

    // The order is to clear the center holder first and then dismiss the last stored panel
    // callback.
    fun clearContent() {
        clearCenterArea()
        _singerDuelPanelDismissCallback?.onDismiss()
    }

    // Only a WaitingPlaySingCardHolder can supply the examine play area; every other state returns
    // null.
    fun provideExamineCardPlayAreaLocation(): ViewLocationProvider? {
        return if (_curCardSettlementProcessHolder is WaitingPlaySingCardHolder) {
            (_curCardSettlementProcessHolder as WaitingPlaySingCardHolder).provideExamineCardPlayAreaLocation()
        } else {
            null
        }
    }

    // mPresenter comes from the MVP base; seat clicks from outside are routed to it to drive the
    // next settlement state.
    fun processCardTargetSelectableSeatClicked(seatIndex: Int) {
        mPresenter.processCardTargetSelectableSeatClicked(seatIndex)
    }

    // Returns false when the current holder is not a WaitingPlaySingCardHolder; otherwise it
    // returns that holder's own result for the finished animation.
    fun onRespondingExamineCardTransitionAnimationFinished(respondingCardHolder: SingerDuelHandCardHolder): Boolean {
        return if (_curCardSettlementProcessHolder is WaitingPlaySingCardHolder) {
            (_curCardSettlementProcessHolder as WaitingPlaySingCardHolder)
                .onRespondingExamineCardTransitionAnimationFinished(respondingCardHolder)
        } else {
            false
        }
    }

    private fun findViews(contentView: View) {
        singerDuelPlayingHolder_cl_root = contentView.findViewById<ConstraintLayout>(R.id.singerDuelPlayingHolder_cl_root)
    }



    // An existing CardSkillSingleTargetHolder is reused only when both its team and its skill icon
    // match; otherwise it is detached and replaced. Example: going from type 100000 to 200000 with
    // the same team fails isSkill, so a new holder is built. For a type outside the three cases,
    // the current holder is left as it is and simply re-attached.
    private fun attachSingleTargetCardSkillHolder(
        @SingerDuelConfig.Team selfTeam: Int,
        selectedCard: SingerDuelCard,
        selectedSeat: SingerDuelSeatEntity?
    ) {
        var holder = _curCardSettlementProcessHolder
        when (selectedCard.type()) {
            100000 -> {
                if (holder !is CardSkillSingleTargetHolder
                    || (!holder.isSameSelfTeam(selfTeam) || !holder.isSkill("music_killers_icn_element_sing.webp"))
                ) {
                    holder?.detach()
                    // The selected seat is set before the holder is stored, so the first attach
                    // already shows it.
                    holder = CardSkillSingleTargetHolder("music_killers_icn_element_sing.webp", selfTeam, singerDuelPlayingHolder_cl_root, _gameListener)
                    holder.setSelectedSeat(selectedSeat)
                    _curCardSettlementProcessHolder = holder
                } else {
                    holder.setSelectedSeat(selectedSeat)
                }
            }
            200000 -> {
                if (holder !is CardSkillSingleTargetHolder
                    || (!holder.isSameSelfTeam(selfTeam) || !holder.isSkill("music_killers_icn_element_snatch.webp"))
                ) {
                    holder?.detach()
                    holder = CardSkillSingleTargetHolder("music_killers_icn_element_snatch.webp", selfTeam, singerDuelPlayingHolder_cl_root, _gameListener)
                    holder.setSelectedSeat(selectedSeat)
                    _curCardSettlementProcessHolder = holder
                } else {
                    holder.setSelectedSeat(selectedSeat)
                }
            }
            300000 -> {
                if (holder !is CardSkillSingleTargetHolder
                    || (!holder.isSameSelfTeam(selfTeam) || !holder.isSkill("music_killers_icn_element_pan.webp"))
                ) {
                    holder?.detach()
                    holder = CardSkillSingleTargetHolder("music_killers_icn_element_pan.webp", selfTeam, singerDuelPlayingHolder_cl_root, _gameListener)
                    holder.setSelectedSeat(selectedSeat)
                    _curCardSettlementProcessHolder = holder
                } else {
                    holder.setSelectedSeat(selectedSeat)
                }
            }
        }
        // Attach runs on every call, for reused holders as well as new ones.
        holder?.attach()
    }

    // This follows the same pattern as the single-target helper, but reuse depends only on the
    // skill icon, since multi-target holders carry no team. Types other than 500000 and 600000
    // leave the current holder as it is and re-attach it.
    private fun attachMultiTargetCardSkillHolder(selectedCard: SingerDuelCard, targetSeats: Array<SingerDuelSeatEntity>?) {
        var holder = _curCardSettlementProcessHolder
        when (selectedCard.type()) {
            500000 -> {
                if (holder !is CardSkillMultiTargetHolder || !holder.isSkill("music_killers_icn_element_examine.webp")) {
                    holder?.detach()
                    holder = CardSkillMultiTargetHolder(
                        "music_killers_icn_element_examine.webp",
                        singerDuelPlayingHolder_cl_root,
                        _gameListener
                    )
                    holder.setTargetSeats(targetSeats)
                    _curCardSettlementProcessHolder = holder
                } else {
                    holder.setTargetSeats(targetSeats)
                }
            }
            600000 -> {
                if (holder !is CardSkillMultiTargetHolder || !holder.isSkill("music_killers_icn_element_limit.webp")) {
                    holder?.detach()
                    holder = CardSkillMultiTargetHolder("music_killers_icn_element_limit.webp",singerDuelPlayingHolder_cl_root, _gameListener)
                    holder.setTargetSeats(targetSeats)
                    _curCardSettlementProcessHolder = holder
                }else{
                    holder.setTargetSeats(targetSeats)
                }
            }
        }
        holder?.attach()
    }

    // Any existing CardSkillPKHolder is reused, with only its team seats refreshed.
    private fun attachPKCardSkillHolder(redTeam: Array<SingerDuelSeatEntity>?,blueTeam: Array<SingerDuelSeatEntity>?) {
        val holder = _curCardSettlementProcessHolder
        if (holder == null || holder !is CardSkillPKHolder) {
            holder?.detach()
            _curCardSettlementProcessHolder = CardSkillPKHolder(singerDuelPlayingHolder_cl_root, _gameListener)
            (_curCardSettlementProcessHolder as CardSkillPKHolder).setTeamSeats(redTeam,blueTeam)
        }else{
            (holder as CardSkillPKHolder).setTeamSeats(redTeam,blueTeam)
        }
        (_curCardSettlementProcessHolder as CardSkillPKHolder).attach()
    }

    // Any existing CardSkillEnergyHolder is reused; only the playing seat passed as targetSeat is
    // updated.
    private fun attachEnergyCardSkillHolder(targetSeat: SingerDuelSeatEntity) {
        val holder = _curCardSettlementProcessHolder
        if (holder == null || holder !is CardSkillEnergyHolder) {
            holder?.detach()
            _curCardSettlementProcessHolder = CardSkillEnergyHolder(singerDuelPlayingHolder_cl_root, _gameListener)
            (_curCardSettlementProcessHolder as CardSkillEnergyHolder).setTargetSeat(targetSeat)
        }else{
            (holder as CardSkillEnergyHolder).setTargetSeat(targetSeat)
        }
        (_curCardSettlementProcessHolder as CardSkillEnergyHolder).attach()
    }

    // ifSelfSelectingSong is true only when selfSeat is present and its seatIndex appears in
    // selectSongSeats. Example: selecting seats with indices 1 and 4 and self at 4 give true; a
    // null selfSeat gives false.
    private fun attachSelectingSongsHolder(
        playingCard:SingerDuelCard,
        selectSongSeats:Array<SingerDuelSeatEntity>,
        selectableSongs: Array<SingerDuelGameSelectSongEntity>,
        selfSeat: SingerDuelSeatEntity?
    ) {
        var holder = _curCardSettlementProcessHolder
        val ifSelfSelectingSong = if(selfSeat != null) {
            selectSongSeats.any { it.seatIndex == selfSeat.seatIndex }
        } else {
            false
        }
        // Types 100000 and 500000 share one holder in the root layout. Types 600000 and 700000 use
        // the bottom container, and 600000 also receives the selecting seats. Any other type
        // leaves the current holder as it is.
        when(playingCard.type()){
            100000,
            500000 -> {
                if (holder == null || holder !is SelectingSongsSingOrExamineCardHolder) {
                    holder?.detach()
                    holder = SelectingSongsSingOrExamineCardHolder(
                        singerDuelPlayingHolder_cl_root,
                        _gameListener
                    )
                    holder.setSelectableSongs(selectableSongs, ifSelfSelectingSong)
                    _curCardSettlementProcessHolder = holder
                }else{
                    holder.setSelectableSongs(selectableSongs, ifSelfSelectingSong)
                }
            }
            600000 -> {
                if (holder == null || holder !is SelectingSongsLimitCardHolder){
                    holder?.detach()
                    holder = SelectingSongsLimitCardHolder(
                        _containerBelowProcessAreaAndAlignParentBottom.get(),
                        _gameListener
                    )
                    holder.setSelectableSongs(selectSongSeats,selectableSongs, ifSelfSelectingSong)
                    _curCardSettlementProcessHolder = holder
                } else {
                    holder.setSelectableSongs(selectSongSeats, selectableSongs, ifSelfSelectingSong)
                }
            }
            700000 -> {
                if(holder == null || holder !is SelectingSongsPKCardHolder){
                    holder?.detach()
                    holder = SelectingSongsPKCardHolder(
                        _containerBelowProcessAreaAndAlignParentBottom.get(),
                        _gameListener
                    )
                    holder.setSelectableSongs(selectableSongs,ifSelfSelectingSong)
                    _curCardSettlementProcessHolder = holder
                }else{
                    holder.setSelectableSongs(selectableSongs,ifSelfSelectingSong)
                }
            }
        }
        // The holder is re-attached after every update, whether it was created or reused.
        holder?.attach()
    }

    // A new SingingHolder is filled through apply before it is stored; a reused one only gets
    // refreshSingingSeatAndSnippet with the new seat, snippet and next seat index.
    private fun attachSingingHolder(
        inSettlementCard: SingerDuelCard,
        isSelfSinging: Boolean,
        singingSeat: SingerDuelSeatEntity,
        snippet: SingerDuelGameSingSelectSongPartEntity,
        selectSongEntities: Array<SingerDuelGameSelectSongEntity>?,
        nextPlaySingCardSeatIndex: Int
    ) {
        val holder = _curCardSettlementProcessHolder
        if(holder == null || holder !is SingingHolder){
            holder?.detach()
            _curCardSettlementProcessHolder = SingingHolder(
                _containerBelowProcessAreaAndAlignParentBottom.get(),
                _gameListener,
                _singingHolderListener
            ).apply {
                refreshSingingSeatAndSnippet(
                    inSettlementCard,
                    isSelfSinging,
                    singingSeat,
                    snippet,
                    selectSongEntities,
                    nextPlaySingCardSeatIndex
                )
            }
        }else{
            (_curCardSettlementProcessHolder as SingingHolder).refreshSingingSeatAndSnippet(
                inSettlementCard,
                isSelfSinging,
                singingSeat,
                snippet,
                selectSongEntities,
                nextPlaySingCardSeatIndex
            )
        }
        (_curCardSettlementProcessHolder as SingingHolder).attach()
    }

    // An existing GrabCardHolder is reused with only its target seat updated; a new one is built
    // in the bottom container.
    private fun attachGrabCardHolder(targetSeat: SingerDuelSeatEntity?) {
        val holder = _curCardSettlementProcessHolder
        if(holder == null || holder !is GrabCardHolder){
            holder?.detach()
            _curCardSettlementProcessHolder = GrabCardHolder(
                _containerBelowProcessAreaAndAlignParentBottom.get(),
                _gameListener
            )
            (_curCardSettlementProcessHolder as GrabCardHolder).updateTargetSeat(targetSeat)
        }else{
            (holder as GrabCardHolder).updateTargetSeat(targetSeat)
        }
        (_curCardSettlementProcessHolder as GrabCardHolder).attach()
    }

    // A reused holder only gets new seats through updateParams. This holder stays current until
    // the next state, so the location and animation queries can reach it.
    private fun attachWaitingPlaySingCardHolder(
        playingSeat: SingerDuelSeatEntity,
        duringSeat: SingerDuelSeatEntity,
        allInSettlementSeats: Array<SingerDuelSeatEntity>
    ) {
        val holder = _curCardSettlementProcessHolder
        if(holder == null || holder !is WaitingPlaySingCardHolder){
            holder?.detach()
            _curCardSettlementProcessHolder = WaitingPlaySingCardHolder(
                _containerBelowProcessAreaAndAlignParentBottom.get(),
                _gameListener
            )
            (_curCardSettlementProcessHolder as WaitingPlaySingCardHolder).updateParams(playingSeat,duringSeat,allInSettlementSeats)
        }else{
            (holder as WaitingPlaySingCardHolder).updateParams(playingSeat,duringSeat,allInSettlementSeats)
        }
        (_curCardSettlementProcessHolder as WaitingPlaySingCardHolder).attach()
    }

}
