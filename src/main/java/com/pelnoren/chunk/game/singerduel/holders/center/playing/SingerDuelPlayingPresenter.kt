/*
 * Drives the playing phase of the duel game's center view. It turns model state pushes into banner
 * texts, view-state calls, sound effects, vibration and console actions for singing and target
 * selection. onIViewCreated initializes the model with the console and the self user id, then
 * attaches a lazily built subscriber. Each push goes through that subscriber, which checks that
 * playing params and a playing seat exist and then dispatches on the card settlement process code
 * to one internal handler. Destruction cancels the collected subscriptions, releases the model and
 * stops any singing, in that order.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing

import android.app.Activity
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

/**
 * 拼点模式 - 拼点游戏玩家逻辑 主持人
 */
class SingerDuelPlayingPresenter(
        internal val _console: SingerDuelGameConsole) : SingerDuelPlayingContract.IPresenter() {

    /**
     * Subscriptions to cancel when the view is destroyed. The queue is created on the first append
     * and set back to null after unsubscribing, so null means nothing is held.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    /**
     * The model is initialized with the console and the self id before the subscriber is attached.
     * The returned subscription is queued so onIViewDestroyed can cancel it.
     */
    override fun onIViewCreated() {
        mModel.init(_console, SingerDuelConfig.User.provideSelfUserId())
        // Reading _playingProcessStateSubscriber here builds the lazy object on first access. A
        // null subscription is ignored by appendSubscription.
        appendSubscription(mModel.subscribePlayingProcessState(_playingProcessStateSubscriber))
    }

    /**
     * The subscriber is detached first, before the model it listens to is released. Singing is
     * then stopped with both flags false, so a song started by the singing handler does not
     * outlive the view.
     */
    override fun onIViewDestroyed() {
        unsubscribeSubscriptions()
        mModel.release()
        _console.processStopSing(false, false)
    }

    /**
     * Forwards a tap on a selectable target seat to the console. The callback only gives feedback:
     * a short vibration when the fragment host is an Activity, plus sound effect 2. The seat
     * passed to the callback is not read.
     */
    override fun processCardTargetSelectableSeatClicked(seatIndex: Int) {
        _console.processCardTargetSeatClicked(seatIndex, object : SingerDuelGameConsole.TargetSeatClickResultCallback {
            override fun onSelectedSeatChanged(seat: SingerDuelSeatEntity?) {
                // The feedback is posted through the view's onPostToUi rather than run directly
                // inside the console callback.
                mView.onPostToUi(Runnable {
                    (mView.provideFragmentAct() as? Activity)?.let { VibratorHelper.vibratorOneshot(it, SingerDuelConfig.Time.SHORT_VIBRATE_DURATION) }
                    SingerDuelGameModule.soundPool()?.playEffect(2)
                })
            }
        })
    }

    /**
     * Built on first access in onIViewCreated. Both callbacks run the same two guards, then route
     * by cardSettlementProcess to the internal handlers below.
     */
    private val _playingProcessStateSubscriber: SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber
            by lazy {
        object : SingerDuelPlayingContract.IModel.PlayingProcessStateSubscriber {

            /**
             * Handles a change of the locally selected card or target seat. Only codes 0 and 4
             * react, and each passes true as isSelectCardOrSeat so the handler treats it as a
             * selection update rather than a process entry. Any other code is ignored.
             */
            override fun onSelectedCardOrSeatChanged(
                    gameProcessParams: SingerDuelGameProcessParams,
                    cardSettlementProcessParams: SingerDuelCardSettlementProcessParams,
                    isSelfInSeat: Boolean,
                    selfSeat: SingerDuelSeatEntity?,
                    selectedCard: SingerDuelCard?,
                    selectedSeat: SingerDuelSeatEntity?) {
                val playingProcessParams = gameProcessParams.playingProcessParams
                // Missing playing params throw in debug builds to expose the inconsistent push. In
                // release builds the update is dropped and the UI keeps its last state.
                if (playingProcessParams == null) {
                    if (SingerDuelConfig.DEBUG) throw IllegalStateException("selected card or card settlement process changed without playing process params! unbelievable!")
                    return
                }
                val playingSeat = playingProcessParams.playingSeat
                // Every handler needs a non-null playing seat, so the same rule applies here:
                // throw in debug builds, return silently otherwise.
                if (playingSeat == null) {
                    if (SingerDuelConfig.DEBUG) throw IllegalStateException("selected card or card settlement process changed without playing seat! unbelievable!")
                    return
                }
                val cardSettlementProcess = cardSettlementProcessParams.cardSettlementProcess
                when (cardSettlementProcess) {
                    // Code 0 reads the waiting params. Their selectableCardTypeFilter limits which
                    // card types the playing user may put down.
                    0 -> {
                        val waiting = cardSettlementProcessParams.waiting
                        // A missing waiting object throws only in debug builds. Otherwise the
                        // selection change is ignored.
                        if (waiting != null) {
                            processCardSelectedChangedInWaitingPlayCardSettlementProcess(
                                    true,
                                    playingProcessParams.isFirstPlayingProcess,
                                    playingSeat,
                                    isSelfInSeat,
                                    waiting.selectableCardTypeFilter,
                                    selectedCard,
                                    selectedSeat)
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in in waiting play card settlement process, but not find process params!");
                        }
                    }
                    // Code 4 reads the singing params. With true as the first argument, the
                    // singing handler skips starting the song, the sound and the vibration, and
                    // only refreshes the banner and card preview.
                    4 -> {
                        val singing = cardSettlementProcessParams.singing
                        if (singing != null) {
                            processCardSelectedChangedInSingingCardSettlementProcess(true,
                                    gameProcessParams,
                                    playingProcessParams,
                                    isSelfInSeat,
                                    selfSeat,
                                    singing,
                                    selectedCard,
                                    selectedSeat)
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in singing card settlement process, but not find process params!");
                        }
                    }
                }
            }

            /**
             * Handles entry into a new settlement process. After the same guards it tells the view
             * the raw code and stops singing unless the code is 4. It then dispatches codes 0 to 5
             * to handlers with false for isSelectCardOrSeat. An unknown code gets only the view
             * notification and the stop.
             */
            override fun onCardSettlementProcessChanged(
                    gameProcessParams: SingerDuelGameProcessParams,
                    cardSettlementProcessParams: SingerDuelCardSettlementProcessParams,
                    isSelfInSeat: Boolean,
                    selfSeat: SingerDuelSeatEntity?,
                    selectedCard: SingerDuelCard?,
                    selectedSeat: SingerDuelSeatEntity?) {
                val playingProcessParams = gameProcessParams.playingProcessParams
                if (playingProcessParams == null) {
                    if (SingerDuelConfig.DEBUG) throw IllegalStateException("selected card or card settlement process changed without playing process params! unbelievable!")
                    return
                }
                val playingSeat = playingProcessParams.playingSeat
                if (playingSeat == null) {
                    if (SingerDuelConfig.DEBUG) throw IllegalStateException("selected card or card settlement process changed without playing seat! unbelievable!")
                    return
                }
                // The view receives the new code before any handler changes the banner or view
                // state.
                val cardSettlementProcess = cardSettlementProcessParams.cardSettlementProcess
                (mView as SingerDuelPlayingContract.IView)
                        .onReceivedCardSettlementProcessChanged(cardSettlementProcess)
                // Singing is stopped on every change to a code other than 4. For example, moving
                // from 4 to 5 stops the song before the grab handler runs. Entering 4 leaves it to
                // the singing handler to start or stop singing.
                if (cardSettlementProcess != 4) {
                    _console.processStopSing(false, false)
                }
                when (cardSettlementProcess) {
                    // Code 2 uses the selectingSong params. That handler may open the song panel
                    // for the local user.
                    2 -> {
                        val selectingSong = cardSettlementProcessParams.selectingSong
                        if (selectingSong != null) {
                            processCardSettlementProcessChangedToSelectingSongs(
                                    gameProcessParams,
                                    playingProcessParams,
                                    isSelfInSeat,
                                    selfSeat,
                                    selectingSong)
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in selecting song card settlement process, but not find process params!");
                        }
                    }
                    // Code 4 on entry: with false as the first argument, the singing handler
                    // starts singing and plays its sound when the singing seat belongs to the
                    // local user.
                    4 -> {
                        val singing = cardSettlementProcessParams.singing
                        if (singing != null) {
                            processCardSelectedChangedInSingingCardSettlementProcess(false,
                                    gameProcessParams,
                                    playingProcessParams,
                                    isSelfInSeat,
                                    selfSeat,
                                    singing,
                                    selectedCard,
                                    selectedSeat)
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in singing card settlement process, but not find process params!");
                        }
                    }
                    // Code 1 unpacks the playing params field by field into the handler's
                    // arguments. Its targetSeat may be null for cards without a target.
                    1 -> {
                        val playing = cardSettlementProcessParams.playing
                        if (playing != null) {
                            processCardSettlementProcessChangedToPlayingCard(
                                    playingSeat,
                                    playing.inSettlementCard,
                                    isSelfInSeat,
                                    playing.isPostCardAttackPlaying,
                                    playing.isRespondingExamineCard,
                                    playing.curCard,
                                    playing.curCardSeat,
                                    playing.targetSeat
                            )
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in in waiting playing card settlement process, but not find process params!")
                        }
                    }
                    // Code 5 uses the snatchCard params. The grab handler decides which panel, if
                    // any, the local user sees.
                    5 -> {
                        val snatchCard = cardSettlementProcessParams.snatchCard
                        if (snatchCard != null) {
                            processCardSettlementProcessChangedToGrabCard(gameProcessParams,
                                    playingProcessParams,
                                    isSelfInSeat,
                                    selfSeat,
                                    snatchCard)
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in grab card card settlement process, but not find process params!")
                        }
                    }
                    // Code 0 on entry uses the same handler as the selection path, with false as
                    // the first argument.
                    0 -> {
                        val waiting = cardSettlementProcessParams.waiting
                        if (waiting != null) {
                            processCardSelectedChangedInWaitingPlayCardSettlementProcess(
                                    false,
                                    playingProcessParams.isFirstPlayingProcess,
                                    playingSeat,
                                    isSelfInSeat,
                                    waiting.selectableCardTypeFilter,
                                    selectedCard,
                                    selectedSeat)
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in in waiting play card settlement process, but not find process params!")
                        }
                    }
                    // Code 3 uses the waitingPlaySingCard params, which carry the seat being
                    // waited on and all seats in settlement.
                    3 -> {
                        val waitingPlaySingCard = cardSettlementProcessParams.waitingPlaySingCard
                        if (waitingPlaySingCard != null) {
                            processCardSettlementProcessChangedToWaitingPlaySingCard(
                                    gameProcessParams,
                                    playingProcessParams,
                                    isSelfInSeat,
                                    selfSeat,
                                    waitingPlaySingCard)
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("cur is in waiting play sing card settlement process, but not find process params!")
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the banner and view state while a seat is expected to play a card. The selection
     * only matters when the local user is seated in the playing seat. No card, or a card outside
     * the filter, shows the thinking state. A directional card asks for a target or previews one,
     * and other card types get a type-specific banner and preview. Everyone else sees a waiting
     * hint naming the playing seat.
     */
    internal fun processCardSelectedChangedInWaitingPlayCardSettlementProcess(
            isSelectCardOrSeat: Boolean,
            isFirstPlayingProcess: Boolean,
            playingSeat: SingerDuelSeatEntity,
            isSelfInSeat: Boolean,
            selectedCardTypeFilter: IntArray?,
            selectedCard: SingerDuelCard?,
            selectedSeat: SingerDuelSeatEntity?) {
        // Without a host activity there are no resources for the banners, so the whole update is
        // skipped, view-state calls included.
        val resources = mView.provideFragmentAct()?.resources ?: return
        // Both parts must hold: the local user is seated, and the playing seat's user id equals
        // the self id. A seated user whose seat is not playing goes to the waiting branch at the
        // end.
        if (isSelfInSeat && playingSeat.user != null
                && playingSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId()) {
            // Nothing selected yet: prompt the user to pick a card and show the thinking state.
            if (selectedCard == null) {
                mView.onReceivedBannerTipsChanged(
                        CommonUtils.fromHtml(resources,
                                R.string.singer_duel_playing_select_card_hint))
                mView.onReceivedCardSettlementChangedToThinking()
                return
            }
            // 选中的卡牌不在可出卡牌类型中
            if (selectedCardTypeFilter != null && !selectedCardTypeFilter.contains(
                            selectedCard.type())) {
                // A card whose type is not in the filter is treated like no selection. A null
                // filter allows every type.
                mView.onReceivedBannerTipsChanged(
                        CommonUtils.fromHtml(resources,
                                R.string.singer_duel_playing_select_card_hint))
                mView.onReceivedCardSettlementChangedToThinking()
                return
            }
            if (selectedCard.isDirectionalType()) { // 定向技能
                if (selectedSeat == null) { // 未选择目标
                    // The console reports the legal target seats for the selected card from the
                    // playing seat.
                    val targetSeats = _console.queryCardTargetSeatIndices(
                            playingSeat,
                            selectedCard)
                    // When exactly one legal target exists, the console clicks it on the user's
                    // behalf. The callback is null, so there is no vibration or sound, and the
                    // method returns without touching the banner. A null list, an empty list or
                    // two or more targets fall through to the prompt, and that list is passed to
                    // the view.
                    if (targetSeats != null && targetSeats.size == 1) {
                        _console.processCardTargetSeatClicked(targetSeats[0].seatIndex,
                                null)
                        return
                    }
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(resources,
                                    R.string.singer_duel_playing_select_user_hint,
                                    resources.getString(selectedCard.nameRes())))
                    mView.onReceivedCardSettlementChangedToWaitingSelectCardSingleTarget(
                            playingSeat.seatTeam,
                            targetSeats,
                            selectedCard
                    )
                } else {
                    // A target is already chosen. The banner shows it 1-based, so seatIndex 2
                    // reads as 3. The preview receives the legal target list, queried again,
                    // together with the chosen seat.
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(
                                    resources,
                                    R.string.singer_duel_playing_will_play_card_to_seat_hint,
                                    selectedSeat.seatIndex + 1,
                                    resources.getString(selectedCard.nameRes())))
                    mView.onReceivedCardSettlementChangedToPreviewSingleTargetCardSkill(
                            playingSeat.seatTeam,
                            selectedCard,
                            _console.queryCardTargetSeatIndices(playingSeat, selectedCard),
                            selectedSeat
                    )
                }
            } else {
                // Type 400000 gets its own banner text. Every other non-directional type shares
                // the generic text.
                if (selectedCard.type() == 400000) {
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(
                                    resources,
                                    R.string.singer_duel_playing_will_play_energy_card_hint,
                                    resources.getString(selectedCard.nameRes())))
                } else {
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(
                                    resources,
                                    R.string.singer_duel_playing_will_play_other_card_hint,
                                    resources.getString(selectedCard.nameRes())))
                }
                // Picks the preview call by card type. The banner was already set above, whichever
                // branch runs.
                when (selectedCard.type()) {
                    400000 -> {
                        mView.onReceivedCardSettlementChangedToPreviewEnergyCardSkill(playingSeat)
                    }
                    500000 -> {
                        // The preview targets are all seats from provideAllSeats(true) except the
                        // playing seat. Only the first seat with a matching index is removed, so
                        // seats 0 to 5 with playing seat 2 leave 0, 1, 3, 4 and 5. The removal
                        // goes through the list's iterator, so the list must support remove. A
                        // null list reaches the view as a null array.
                        val allSeats = _console.provideAllSeats(true)
                        if (allSeats != null && allSeats.isNotEmpty()) {
                            val iterator = allSeats.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next.seatIndex == playingSeat.seatIndex) {
                                    iterator.remove()
                                    break
                                }
                            }
                        }
                        mView.onReceivedCardSettlementChangedToPreviewMultiTargetCardSkill(
                                selectedCard, allSeats?.toTypedArray())
                    }
                    600000 -> {
                        // Same target set as the 500000 branch: every seat except the playing one.
                        val allSeats = _console.provideAllSeats(true)
                        if (allSeats != null && allSeats.isNotEmpty()) {
                            val iterator = allSeats.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next.seatIndex == playingSeat.seatIndex) {
                                    iterator.remove()
                                    break
                                }
                            }
                        }
                        mView.onReceivedCardSettlementChangedToPreviewMultiTargetCardSkill(
                                selectedCard, allSeats?.toTypedArray())
                    }
                    700000 -> {
                        // The PK preview gets the seats of team 1 and team 2 as returned by the
                        // console, each passed as its own argument.
                        val teamASeats = _console.provideTeamSeats(1)
                        val teamBSeats = _console.provideTeamSeats(2)
                        mView.onReceivedCardSettlementChangedToPreviewPKCardSkill(teamASeats,
                                teamBSeats)
                    }
                    else -> {
                        // An unknown non-directional type throws in debug builds. In release
                        // builds the banner stays set but no preview call is made.
                        if (SingerDuelConfig.DEBUG) throw IllegalStateException(
                                "select unknown type not Directional card, card type = " + selectedCard.type())
                    }
                }
            }
        } else {
            // Not the local user's turn: the banner names the playing seat 1-based, so index 4
            // shows 5, and the view shows the thinking state.
            mView.onReceivedBannerTipsChanged(
                    CommonUtils.fromHtml(resources,
                            R.string.singer_duel_playing_waiting_player_hint,
                            playingSeat.seatIndex + 1))
            mView.onReceivedCardSettlementChangedToThinking()
        }
    }

    /**
     * Reflects a card being resolved. While responding to an examine card, only the banner naming
     * the card and the seat that played it changes, and no view-state call is made. Otherwise a
     * banner is chosen by target, unless this is post-card attack playing, and the playing-card
     * view state is always sent.
     */
    internal fun processCardSettlementProcessChangedToPlayingCard(
            playingSeat: SingerDuelSeatEntity,
            inSettlementCard: SingerDuelCard,
            isSelfInSeat: Boolean,
            isPostCardAttackPlaying: Boolean,
            isRespondingExamineCard: Boolean,
            curCard: SingerDuelCard,
            curSeat: SingerDuelSeatEntity,
            targetSeat: SingerDuelSeatEntity?) {
        if (isRespondingExamineCard) {
            // The activity comes from onProvideViewInstance().getActivity(). When it is null the
            // banner is skipped.
            val activityCtx = mView.onProvideViewInstance().getActivity()
            if (activityCtx != null) {
                mView.onReceivedBannerTipsChanged(
                        CommonUtils.fromHtml(activityCtx,
                                R.string.singer_duel_playing_seat_play_card,
                                curSeat.seatIndex + 1,
                                activityCtx.resources.getString(curCard.nameRes())))
            }
        } else {
            val activityCtx = mView.onProvideViewInstance().getActivity()
            // During post-card attack playing the banner is left as it was, but the view state
            // below still updates.
            if (!isPostCardAttackPlaying && activityCtx != null) {
                // There are three banners: no target, a target seat held by the local user, or
                // another target. For example, seat index 1 playing onto seat index 3 reads as
                // seat 2 to seat 4.
                if (targetSeat == null) {
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(activityCtx,
                                    R.string.singer_duel_playing_seat_play_card,
                                    curSeat.seatIndex + 1,
                                    activityCtx.resources.getString(curCard.nameRes())))
                } else if (isSelfInSeat && targetSeat.user != null
                        && targetSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId()) {
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(activityCtx,
                                    R.string.singer_duel_playing_seat_play_card_to_self_seat,
                                    curSeat.seatIndex + 1,
                                    activityCtx.resources.getString(curCard.nameRes())))
                } else {
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(activityCtx,
                                    R.string.singer_duel_playing_seat_play_card_to_seat,
                                    curSeat.seatIndex + 1,
                                    targetSeat.seatIndex + 1,
                                    activityCtx.resources.getString(curCard.nameRes())))
                }
            }
            // This call runs even when no activity is available, so the view state keeps in step
            // with the process.
            mView.onReceivedCardSettlementChangedToPlayingCard(
                    isPostCardAttackPlaying,
                    playingSeat,
                    inSettlementCard,
                    targetSeat
            )
        }
    }

    /**
     * Shows song selection. The banner depends on the type of the card in settlement. The view
     * state is always sent. The select-song panel opens only when the local seat is one of
     * selectSongSeats.
     */
    internal fun processCardSettlementProcessChangedToSelectingSongs(
            gameProcessParams: SingerDuelGameProcessParams,
            playingProcessParams: GameProcessParams.PlayingProcessParams,
            isSelfInSeat: Boolean,
            selfSeat: SingerDuelSeatEntity?,
            selectingSongParams: CardProcessParams.SelectingSong) {
        // Banners need the activity. The view-state and panel calls after this block do not.
        val activityCtx = mView.onProvideViewInstance().getActivity()
        if (activityCtx != null) {
            when (selectingSongParams.inSettlementCard.type()) {
                // For type 100000, a set target picks between the self banner and the others
                // banner, and both name the playing seat 1-based.
                100000 -> {
                    if (selectingSongParams.targetSeat != null) {
                        // Whether the target is self is decided here by seat index. The sound
                        // below is decided by user id instead.
                        if (isSelfInSeat && selfSeat != null && selfSeat.seatIndex == selectingSongParams.targetSeat.seatIndex) {
                            mView.onReceivedBannerTipsChanged(
                                    CommonUtils.fromHtml(activityCtx,
                                            R.string.singer_duel_sing_card_selecting_song_self,
                                            playingProcessParams.playingSeat.seatIndex + 1))
                        } else {
                            mView.onReceivedBannerTipsChanged(
                                    activityCtx.resources.getString(
                                            R.string.singer_duel_sing_card_selecting_song_others,
                                            playingProcessParams.playingSeat.seatIndex + 1,
                                            selectingSongParams.targetSeat.seatIndex + 1))
                        }
                        // Sound 33 plays only when the target seat has its user present and that
                        // user id is the self id. This check does not depend on isSelfInSeat.
                        if (!selectingSongParams.targetSeat.isUserNotInSeat) {
                            if (selectingSongParams.targetSeat.user != null && selectingSongParams.targetSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId()) {
                                // 播放提示音效
                                SingerDuelGameModule.soundPool()?.playEffect(33)
                            }
                        }
                    } else {
                        // A missing target throws in debug builds. Release builds fall back to the
                        // examine-card banner naming the playing seat.
                        if (SingerDuelConfig.DEBUG) throw IllegalStateException(
                                "select song by sing card played without target!")
                        mView.onReceivedBannerTipsChanged(
                                activityCtx.resources.getString(
                                        R.string.singer_duel_examine_card_selecting_song,
                                        playingProcessParams.playingSeat.seatIndex + 1))
                    }
                }
                500000 -> {
                    // The banner names only the first of selectSongSeats. An empty list leaves the
                    // previous banner in place.
                    if (selectingSongParams.selectSongSeats.isNotEmpty()) {
                        val seat = selectingSongParams.selectSongSeats[0]
                        mView.onReceivedBannerTipsChanged(
                                activityCtx.resources.getString(
                                        R.string.singer_duel_examine_card_selecting_song,
                                        seat.seatIndex + 1))
                    }
                }
                // Types 600000 and 700000 clear the banner by passing null. Any other type leaves
                // it unchanged.
                600000 -> {
                    mView.onReceivedBannerTipsChanged(null)
                }
                700000 -> {
                    mView.onReceivedBannerTipsChanged(null)
                }
            }
        }
        // selfSeat is forwarded only when the local user is seated. Otherwise the view gets null.
        mView.onReceivedCardSettlementChangedToSelectingSongs(selectingSongParams.inSettlementCard,
                playingProcessParams.playingSeat,
                selectingSongParams.selectableSongs,
                selectingSongParams.selectSongSeats,
                if (isSelfInSeat) selfSeat else null)
        // Linear scan by seat index. With selectSongSeats at indices 1 and 4 and the self seat at
        // 4, the panel opens. With the self seat at 2 it does not.
        var isSelfSelectingSong = false
        if (isSelfInSeat && selfSeat != null) {
            for (i in 0 until selectingSongParams.selectSongSeats.size) {
                if (selectingSongParams.selectSongSeats[i].seatIndex == selfSeat.seatIndex) {
                    isSelfSelectingSong = true
                    break
                }
            }
        }
        if (isSelfSelectingSong) {
            mView.onReceivedOpenSelectSongPanel(gameProcessParams,
                    selectingSongParams)
        }
    }

    /**
     * Handles the singing process on entry and on selection updates. Only the singer, meaning a
     * seated local user whose id matches the singing seat's user, starts singing. Anyone else has
     * singing stopped. A selected 300000 card lets the singer aim it at a target. Otherwise the
     * singing view state is shown.
     */
    internal fun processCardSelectedChangedInSingingCardSettlementProcess(
            isSelectCardOrSeat: Boolean,
            gameProcessParams: SingerDuelGameProcessParams,
            playingProcessParams: GameProcessParams.PlayingProcessParams,
            isSelfInSeat: Boolean,
            selfSeat: SingerDuelSeatEntity?,
            singingParams: CardProcessParams.Singing,
            selectedCard: SingerDuelCard?,
            selectedSeat: SingerDuelSeatEntity?
    ) {
        // Not seated always means false, even when the singing seat's user id matches.
        val isSelfCanSing = if (isSelfInSeat) {
            singingParams.singingSeat.user != null
                    && singingParams.singingSeat.user!!.userId == SingerDuelConfig.User.provideSelfUserId()
        } else {
            false
        }
        if (isSelfCanSing) {
            // Start-up runs only on process entry, that is with false. A selection change during
            // the song therefore does not replay sound 24 or restart singing through the console.
            if (!isSelectCardOrSeat) {
                SingerDuelGameModule.soundPool()?.playEffect(24);
                _console.processStartSing(gameProcessParams, singingParams)
            }
            val inSettlementCard = singingParams.inSettlementCard
            // Vibrates on entry when the card in settlement is neither 500000 nor 700000, or when
            // the current card is 300000 regardless, because && binds tighter than ||.
            // In-settlement 500000 with current card 300000 vibrates. In-settlement 700000 with
            // any other current card does not.
            if (!isSelectCardOrSeat && (
                            inSettlementCard.type() != 500000
                                    && inSettlementCard.type() != 700000
                            || singingParams.curCard.type() == 300000)) {
                (mView.provideFragmentAct() as? Activity)?.let { VibratorHelper.vibratorOneshot(it, SingerDuelConfig.Time.SHORT_VIBRATE_DURATION) }
            }
        } else {
            // Non-singers get processStopSing on entries and on selection updates alike.
            _console.processStopSing(false, false)
        }
        // Only the singer with a selected 300000 card enters target selection. Without a host
        // activity the method returns here, before any banner or view-state call. Every other case
        // shows the singing state.
        if (isSelfCanSing && (selectedCard != null) && selectedCard.type() == 300000) {
            // 自己在演唱时选中了该类卡牌
            val resources = mView.provideFragmentAct()?.resources ?: return
            // Targets are computed from the singing seat, not the playing seat.
            if (selectedSeat == null) {
                // 等待目标选择
                val targetSeats = _console.queryCardTargetSeatIndices(singingParams.singingSeat,
                        selectedCard)
                // 自动选择
                if (targetSeats != null && targetSeats.size == 1) {
                    // With exactly one legal target it is clicked automatically with no callback,
                    // so there is no feedback and no banner change.
                    _console.processCardTargetSeatClicked(targetSeats[0].seatIndex, null)
                } else {
                    // A null list, an empty list or two or more targets: prompt for a user and
                    // pass the list to the view.
                    mView.onReceivedBannerTipsChanged(
                            CommonUtils.fromHtml(resources,
                                    R.string.singer_duel_playing_select_user_hint,
                                    resources.getString(selectedCard.nameRes())))
                    mView.onReceivedCardSettlementChangedToWaitingSelectCardSingleTarget(
                            singingParams.singingSeat.seatTeam,
                            targetSeats,
                            selectedCard)
                }
            } else {
                // 已选择目标
                mView.onReceivedBannerTipsChanged(
                        CommonUtils.fromHtml(resources,
                                R.string.singer_duel_playing_will_play_card_to_seat_hint,
                                selectedSeat.seatIndex + 1,
                                resources.getString(selectedCard.nameRes())))
                // Preview the chosen target with the legal target list queried again from the
                // singing seat.
                mView.onReceivedCardSettlementChangedToPreviewSingleTargetCardSkill(
                        singingParams.singingSeat.seatTeam,
                        selectedCard,
                        _console.queryCardTargetSeatIndices(singingParams.singingSeat,
                                selectedCard),
                        selectedSeat)
            }
        } else {
            // Clears the banner, then shows the singing state with the song, the selected song
            // entities and the index of the next seat to play a sing card.
            mView.onReceivedBannerTipsChanged(null)
            mView.onReceivedCardSettlementChangedToSinging(
                    singingParams.inSettlementCard,
                    isSelfCanSing,
                    singingParams.singingSeat,
                    singingParams.song,
                    singingParams.selectSongEntities,
                    singingParams.nextPlaySingCardSeatIndex)
        }
    }

    /**
     * Shows the grab step. The banner names the playing seat and the target seat 1-based. The view
     * marks the target seat. A seated local user sees a panel with sound 19, either as the target
     * or as the grabber.
     */
    internal fun processCardSettlementProcessChangedToGrabCard(
            gameProcessParams: SingerDuelGameProcessParams,
            playingProcessParams: GameProcessParams.PlayingProcessParams,
            isSelfInSeat: Boolean,
            selfSeat: SingerDuelSeatEntity?,
            snatchCardParams: CardProcessParams.SnatchCard) {
        // The activity comes from provideFragmentAct here. When it is null only the banner is
        // skipped.
        val activityCtx = mView.provideFragmentAct()
        if (activityCtx != null) {
            mView.onReceivedBannerTipsChanged(
                    activityCtx.resources.getString(
                            R.string.singer_duel_snatch_card_banner_tips,
                            playingProcessParams.playingSeat.seatIndex + 1,
                            snatchCardParams.targetSeat.seatIndex + 1))
        }
        mView.onReceivedCardSettlementChangedToGrabCard(snatchCardParams.targetSeat)
        // The target check runs first. If the self seat were both target and playing seat, only
        // the be-grabbed panel would open.
        if (isSelfInSeat) {
            if (selfSeat != null &&
                    snatchCardParams.targetSeat.seatIndex == selfSeat.seatIndex) {
                mView.onReceivedShowBeGrabCardPanel(
                        playingProcessParams.playingSeat.seatIndex,
                        snatchCardParams)
                SingerDuelGameModule.soundPool()?.playEffect(19)
            } else if (selfSeat != null &&
                    playingProcessParams.playingSeat.seatIndex == selfSeat.seatIndex) {
                mView.onReceivedShowGrabCardPanel(gameProcessParams,
                        snatchCardParams)
                SingerDuelGameModule.soundPool()?.playEffect(19)
            }
        }
    }

    /**
     * Shows the wait for a sing card during an examine card. When the local seat is the during
     * seat, the self banner and sound 22 appear. Others see the seat named 1-based. The view-state
     * call runs even without an activity.
     */
    internal fun processCardSettlementProcessChangedToWaitingPlaySingCard(
            gameProcessParams: SingerDuelGameProcessParams,
            playingProcessParams: GameProcessParams.PlayingProcessParams,
            isSelfInSeat: Boolean,
            selfSeat: SingerDuelSeatEntity?,
            waitingPlaySingCard: CardProcessParams.WaitingPlaySingCard
    ) {
        val activityCtx = mView.provideFragmentAct()
        if (activityCtx != null) {
            if (isSelfInSeat &&
                    selfSeat != null && selfSeat.seatIndex == waitingPlaySingCard.duringSeat.seatIndex) {
                mView.onReceivedBannerTipsChanged(
                        CommonUtils.fromHtml(activityCtx.resources,
                                R.string.singer_duel_examine_card_during_self_hint))
                SingerDuelGameModule.soundPool()?.playEffect(22)
            } else {
                mView.onReceivedBannerTipsChanged(
                        CommonUtils.fromHtml(activityCtx.resources,
                                R.string.singer_duel_examine_card_during_other_hint,
                                waitingPlaySingCard.duringSeat.seatIndex + 1))
            }
        }
        mView.onReceivedCardSettlementChangedToWaitingPlaySingCard(
                playingProcessParams.playingSeat,
                waitingPlaySingCard.duringSeat,
                waitingPlaySingCard.allInSettlementSeats)
    }

    /**
     * Null subscriptions are ignored. The queue is created on demand, so before the first append
     * the field stays null.
     */
    private fun appendSubscription(s: Subscription?) {
        if (s == null) {
            return
        }
        if (_needDestroySubscriptions == null) {
            _needDestroySubscriptions = LinkedBlockingQueue()
        }
        _needDestroySubscriptions!!.offer(s)
    }

    /**
     * Cancels every queued subscription without removing them one by one, then drops the queue. A
     * second call does nothing. A later append starts a fresh queue.
     */
    private fun unsubscribeSubscriptions() {
        if (_needDestroySubscriptions != null) {
            for (s in _needDestroySubscriptions!!) {
                s.unsubscribe()
            }
        }
        _needDestroySubscriptions = null
    }
}
