/*
 * Drives the in-game button area of the singer duel. It subscribes to the model's game-process
 * feed and, on each refresh, picks which main and sub button actions the local player should see.
 * It then pushes either a full state change or only an availability and countdown update to the
 * view. Each kind of button is a lazily created action object that is reused, and its inputs are
 * refreshed through update calls. The presenter compares the current main and sub actions by
 * reference to choose between those two view paths. Clicks run the current action, which checks
 * the selected cards through the console's game and sends model requests. The presenter also
 * tracks the original-vocal preview clip played through the game module's sound pool.
 * Subscriptions are registered in onIViewCreated and released in onIViewDestroyed, together with
 * caches, the preview and the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.button

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.TRTCAudioPlaySubscriber
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

import org.json.JSONArray

/**
 * Description: 点歌房-演唱对决-游戏中-游戏区-操作按钮区域 - 展示器
 * 职责：
 *
 * （1）监听游戏流程变化、按钮状态倒计时变化，并通知界面刷新按钮区域的操作按钮按钮展示状态
 * （2）点击操作按钮后，验证各种营业条件（如是否正在抽牌，选择的手牌是否符合需求），并构建网络请求
 * （3）控制原唱试听的播放、停止并上报
 *
 * @see SingerDuelButtonAreaContract.IPresenter
 */
class SingerDuelButtonAreaPresenter(
    private val _console: VoiceChatRoomConsole
) : SingerDuelButtonAreaContract.IPresenter() {

    // region 不同类型的按钮状态
    private val _shuffleCardActions by lazy { ShuffleCardAction(this) }
    /**
     * Each action is built once on first use and then reused. A refresh writes new inputs into the
     * same instance through update. The reference checks against _curMainButtonAction and
     * _curSubButtonAction therefore treat a new card selection within the same phase as no change
     * of buttons.
     */
    private val _refuseShuffleCardActions by lazy { RefuseShuffleCardAction(this) }
    private val _playCardAction by lazy { PlayCardAction(this) }
    /**
     * A second PlayCardAction instance, used only while the local player is singing. Keeping it
     * separate from _playCardAction lets reference checks tell the two cases apart; for example,
     * the main-button hint refresh only tests _playCardAction.
     */
    private val _singingPlayCardAction by lazy { PlayCardAction(this) }
    private val _responseCardActions by lazy { ResponseCardAction(this) }
    private val _skipPlayCardActions by lazy { SkipPlayCardAction(this) }
    private val _discardCardActions by lazy { DiscardCardAction(this) }
    private val _cancelSelectAction by lazy { CancelSelectCardAction(this) }
    private val _stopSingAction by lazy { StopSingAction(this) }
    private val _guidePlayAction by lazy { GuidePlayAction(this) }
    private val _healAction by lazy { HealAction(this) }
    private val _refuseHealAction by lazy { RefuseHealAction(this) }
    // endregion

    /** 需要销毁的其他订阅者 */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    /** 目前按钮的状态 */
    @SingerDuelButtonAreaContract.ButtonState
    private var _curButtonState: Int = 0
    /** 目前的主按钮操作 */
    private var _curMainButtonAction: SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>? = null
    /** 目前的次按钮操作 */
    private var _curSubButtonAction: SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>? = null

    // region 原唱试听播放
    /** 当前正在播放原唱片段 */
    private var _playingGuideSnippet: SingerDuelGameSingSelectSongPartEntity? = null
    /** 播放的原唱片段是否已开始播放 */
    private var _hasPlayingGuideSnippetStarted: Boolean = false
    // endregion

    override fun onMainButtonClicked() {
        // Nothing happens while no main action is set, for example in state 0 or after the
        // countdown ends. The click effect plays once run returns.
        _curMainButtonAction?.let {
            it.run()
            // 播放按钮音效
            SingerDuelGameModule.soundPool()?.playEffect(2)
        }
    }

    /**
     * Mirrors onMainButtonClicked for the sub button. A null sub action, as in the discarding
     * phase or stop-sing without a preview, makes the click a no-op without any sound.
     */
    override fun onSubButtonClicked() {
        _curSubButtonAction?.let {
            it.run()
            // 播放按钮音效
            SingerDuelGameModule.soundPool()?.playEffect(2)
        }
    }

    override fun onIViewCreated() {
        // The model is initialised with the console before the subscription is made. The
        // Subscription it returns is queued so that onIViewDestroyed can cancel it.
        mModel.init(_console)
        appendSubscription(
            mModel.subscribeGameProcess(
                object : SingerDuelButtonAreaContract.IModel.GameProcessSubscriber {

                    // Rebuilds the whole button pair on every call. It starts from state 0 with
                    // both actions null and only fills them in when the local player holds a live
                    // seat and the timer still allows action.
                    override fun onRefreshButtonState(
                        gameProcessParams: SingerDuelGameProcessParams?,
                        cardSettlementProcessParams: SingerDuelCardSettlementProcessParams?,
                        isSelfInSeat: Boolean,
                        isSelfEliminated: Boolean,
                        selfSeat: SingerDuelSeatEntity?,
                        selectedCards: Array<SingerDuelCard>?,
                        selectedSeat: SingerDuelSeatEntity?,
                        progress: Long,
                        max: Long
                    ) {
                        var mainButtonAction: SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>? = null
                        var subButtonAction: SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>? = null
                        var buttonState = 0
                        // A max of -1 marks a phase without a countdown; otherwise progress must
                        // still be above zero. For example, max 15000 with progress 0 skips every
                        // branch, leaving state 0 and no actions. A gameProcess value with no
                        // branch below has the same result.
                        if (selfSeat != null && isSelfInSeat && !isSelfEliminated && (max == -1L /* 非时间节点 */ || progress > 0L /* 不处于按钮不可用的状态 */)
                            && gameProcessParams != null) {
                            when (gameProcessParams.gameProcess) {
                                3 -> { // 抽牌中
                                    val shufflingProcessParams = gameProcessParams.shufflingProcessParams
                                    if (shufflingProcessParams != null) {
                                        // lastOrNull takes the last entry for this seat, so if one
                                        // seat appears twice the later entry decides. A seat with
                                        // no entry, or one whose shuffleAvailable is false, gets
                                        // no shuffle buttons.
                                        val canShuffle = shufflingProcessParams.shuffleAvailableSeats.lastOrNull {
                                            it.seatIndex == selfSeat.seatIndex
                                        }?.shuffleAvailable == true // 是否可以抽牌
                                        if (canShuffle) {
                                            buttonState = 1
                                            // The action's inputs are updated before it is
                                            // assigned, so the view reads the current selection
                                            // when it asks for availability.
                                            _shuffleCardActions.update(selectedCards)
                                            mainButtonAction = _shuffleCardActions
                                            subButtonAction = _refuseShuffleCardActions
                                        }
                                    } else {
                                        // Missing phase parameters only throw when
                                        // SingerDuelConfig.DEBUG is set. Otherwise the buttons
                                        // stay empty for this refresh; the same pattern repeats in
                                        // the branches below.
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("game process changed to shuffling, but has null shuffling params, unbelievable!")
                                        }
                                    }
                                }
                                4 -> { // 出牌阶段
                                    val playingProcessParams = gameProcessParams.playingProcessParams
                                    // Both the playing parameters and the settlement parameters
                                    // are required. If either is null, the branch leaves the
                                    // buttons empty without a debug check. A settlement process
                                    // value with no branch also leaves them empty.
                                    if (playingProcessParams != null && cardSettlementProcessParams != null) {
                                        when (cardSettlementProcessParams.cardSettlementProcess) {
                                            0 -> { // 等待出牌
                                                if (cardSettlementProcessParams.waiting != null) {
                                                    // Only the seat whose turn it is gets play and skip.
                                                    // The action receives only the first selected card
                                                    // plus the selected seat, so any extra selected
                                                    // cards are ignored.
                                                    val isMyPlaying = playingProcessParams.playingSeat.seatIndex == selfSeat.seatIndex
                                                    if (isMyPlaying) {
                                                        buttonState = 1
                                                        _playCardAction.update(selectedCards?.getOrNull(0), selectedSeat)
                                                        mainButtonAction = _playCardAction
                                                        subButtonAction = _skipPlayCardActions
                                                    }

                                                } else {
                                                    if (SingerDuelConfig.DEBUG) {
                                                        throw IllegalStateException("card settlement process changed to waiting, but has null waiting params, unbelievable!")
                                                    }
                                                }
                                            }
                                            3 -> { // 有人正在出牌中
                                                val waitingPlaySingCard = cardSettlementProcessParams.waitingPlaySingCard
                                                if (waitingPlaySingCard != null) {
                                                    // A response is offered only when this seat is the
                                                    // duringSeat of the pending sing card and
                                                    // isWaitingResponse is set. The response uses only
                                                    // the first selected card.
                                                    val canResponse = waitingPlaySingCard.duringSeat.seatIndex == selfSeat.seatIndex
                                                            && waitingPlaySingCard.isWaitingResponse
                                                    if (canResponse) {
                                                        buttonState = 1
                                                        _responseCardActions.update(selectedCards?.getOrNull(0))
                                                        mainButtonAction = _responseCardActions
                                                        subButtonAction = _skipPlayCardActions
                                                    }
                                                } else {
                                                    if (SingerDuelConfig.DEBUG) {
                                                        throw IllegalStateException("card settlement process changed to waitingPlaySingCard, but has null waitingPlaySingCard params, unbelievable!")
                                                    }
                                                }
                                            }
                                            4 -> { // 有人正在唱歌中
                                                val singing = cardSettlementProcessParams.singing
                                                if (singing != null) {
                                                    val isMySing = singing.singingSeat.seatIndex == selfSeat.seatIndex
                                                    // Once hasSingingResult is set, the singer gets no
                                                    // buttons. Other seats never get buttons in this
                                                    // sub-phase.
                                                    if (isMySing && !singing.hasSingingResult) {
                                                        // While this player is singing, exactly one selected
                                                        // card that the game accepts switches the buttons to
                                                        // play and cancel. Any other selection shows
                                                        // stop-sing and, when allowed, the preview: no
                                                        // cards, two or more cards, or a card that is not
                                                        // playable.
                                                        val isPlayableCardSelected = selectedCards != null
                                                                && selectedCards.size == 1
                                                                && checkCardCanPlay(selectedCards)
                                                        if (isPlayableCardSelected) {
                                                            buttonState = 1
                                                            _singingPlayCardAction.update(selectedCards?.getOrNull(0), selectedSeat)
                                                            mainButtonAction = _singingPlayCardAction
                                                            subButtonAction = _cancelSelectAction
                                                        } else {
                                                            buttonState = 1
                                                            val user: VoiceChatRoomMemberEntity? = singing.singingSeat.user
                                                            // The stop-sing hint is only tracked when the
                                                            // singing seat's user has isSingerDuelBeginner set;
                                                            // a null user counts as not. Because update runs on
                                                            // each refresh here, it also restores a hint flag
                                                            // that StopSingAction.onRun turned off.
                                                            _stopSingAction.update(singing.song, user != null && user.isSingerDuelBeginner)
                                                            // Seeds the remaining time from this refresh, so the
                                                            // hint state is correct before the next countdown
                                                            // tick arrives.
                                                            _stopSingAction.updateRemainProgress(progress)

                                                            _guidePlayAction.update(singing.song, singing.originalPlayDurationMs)

                                                            // The preview button is offered only when
                                                            // originalPlayDurationMs is above zero; at zero or
                                                            // below only stop-sing shows. _guidePlayAction is
                                                            // updated in both cases.
                                                            if (singing.originalPlayDurationMs > 0) {
                                                                mainButtonAction = _stopSingAction
                                                                subButtonAction = _guidePlayAction
                                                            } else {
                                                                mainButtonAction = _stopSingAction
                                                                subButtonAction = null
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    if (SingerDuelConfig.DEBUG) {
                                                        throw IllegalStateException("card settlement process changed to singing, but has null singing params, unbelievable!")
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                5 -> { // 弃牌中
                                    val discardingProcessParams = gameProcessParams.discardingProcessParams
                                    if (discardingProcessParams != null) {
                                        if (!discardingProcessParams.discarded && discardingProcessParams.discardingSeat.seatIndex == selfSeat.seatIndex) {
                                            buttonState = 1

                                            // discardCount is stored together with the selection,
                                            // because availability requires the selection size to
                                            // match it exactly.
                                            _discardCardActions.update(discardingProcessParams.discardCount, selectedCards)
                                            mainButtonAction = _discardCardActions
                                        }
                                    } else {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("game process changed to discarding, but has null discarding params, unbelievable!")
                                        }
                                    }
                                }
                                6 -> { // 进入濒死结算
                                    val dyingProcessParams = gameProcessParams.dyingProcessParams
                                    if (dyingProcessParams != null) {
                                        // Any entry in healAvailableSeats that matches this seat
                                        // index qualifies, duplicates included.
                                        val isMyHelp = dyingProcessParams.healAvailableSeats.any {
                                            it.seatIndex == selfSeat.seatIndex
                                        }
                                        if (isMyHelp) {
                                            buttonState = 1

                                            _healAction.update(selectedCards?.getOrNull(0))
                                            mainButtonAction = _healAction
                                            subButtonAction = _refuseHealAction
                                        }
                                    } else {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("game process changed to dying, but has null dying params, unbelievable!")
                                        }
                                    }
                                }
                            }
                        }

                        // These are reference comparisons. Because actions are reused singletons,
                        // a change of phase or role changes the references and takes this branch.
                        // A new selection in the same phase goes to the else branch and only
                        // refreshes availability.
                        if (buttonState != _curButtonState
                            || mainButtonAction !== _curMainButtonAction
                            || subButtonAction !== _curSubButtonAction) { /* 按钮显示变化 */
                            _curButtonState = buttonState
                            _curMainButtonAction = mainButtonAction
                            _curSubButtonAction = subButtonAction

                            // The view receives the new state before the side effects below, which
                            // may then adjust the preview and hint displays on top of it.
                            mView.onReceivedButtonStateChanged(_curButtonState, _curMainButtonAction, _curSubButtonAction)
                            // region 特殊逻辑处理
                            if (_curMainButtonAction != null && _curSubButtonAction != null) {
                                if (_curSubButtonAction == _guidePlayAction) {
                                    mView.onReceivedSubButtonGuidePlayingStateChanged(_playingGuideSnippet != null, _hasPlayingGuideSnippetStarted)
                                }
                            } else {
                                stopGuide()
                            }
                            // When stop-sing is not the main action, its remaining time is reset
                            // to -1 and the hint is cleared. The -1 ensures that on the next
                            // return to stop-sing, any real progress counts as a change in
                            // updateRemainProgress.
                            if (_curMainButtonAction !== _stopSingAction) {
                                _stopSingAction.updateRemainProgress(-1)
                                mView.onReceivedStopSingHintStateChanged(false)
                            } else {
                                mView.onReceivedStopSingHintStateChanged(_stopSingAction.isInHintStopSingState())
                            }
                            // endregion
                        } else { /* 仅倒计时变化，按钮显示不变化 */
                            // The button pair is unchanged, so only availability is re-sent; this
                            // is how a new card selection in the same phase reaches the view.
                            mView.onReceivedButtonAvailableState(_curMainButtonAction, _curSubButtonAction)
                            // region 特殊逻辑处理
                            if (_curSubButtonAction === _guidePlayAction) {
                                mView.onReceivedSubButtonGuidePlayingStateChanged(_playingGuideSnippet != null, _hasPlayingGuideSnippetStarted)
                            }

                            // Only the regular play action and the response action drive the
                            // main-button hint. _singingPlayCardAction, heal, discard and shuffle
                            // do not.
                            if (_curMainButtonAction === _playCardAction) {
                                mView.onReceivedMainButtonHintStateChanged(_playCardAction.isButtonInHintState())
                            } else if (_curMainButtonAction === _responseCardActions) {
                                mView.onReceivedMainButtonHintStateChanged(_responseCardActions.isButtonInHintState())
                            }

                            if (_curMainButtonAction === _stopSingAction) {
                                mView.onReceivedStopSingHintStateChanged(_stopSingAction.isInHintStopSingState())
                            } else {
                                // Keeps the stop-sing remaining time at -1 as long as stop-sing is
                                // not the main action.
                                _stopSingAction.updateRemainProgress(-1)
                            }
                            // endregion
                        }
                    }

                    // Handles countdown ticks, which arrive separately from full refreshes. It
                    // either clears all buttons when a timed phase runs out or forwards the tick.
                    override fun onRefreshButtonTimeCountdown(progress: Long, max: Long) {
                        // A timed phase has expired. The inner guard clears the buttons only once,
                        // so later ticks still at 0 cause no repeated view calls.
                        if (max != -1L /* 时间节点 */ && progress <= 0L /* 倒计时已结束 */) {
                            if (_curButtonState != 0 || _curMainButtonAction != null || _curSubButtonAction != null) {
                                _curButtonState = 0
                                _curMainButtonAction = null
                                _curSubButtonAction = null

                                // Along with clearing both buttons, the main hint and the
                                // stop-sing hint are switched off and any preview is stopped,
                                // because no action remains that could own them.
                                mView.onReceivedButtonStateChanged(_curButtonState, null, null)
                                // region 特殊逻辑处理
                                mView.onReceivedMainButtonHintStateChanged(false)
                                mView.onReceivedStopSingHintStateChanged(false)
                                stopGuide()
                                // endregion
                            }
                        } else {
                            mView.onReceivedButtonTimeCountdown(progress, max)
                            // region 特殊逻辑处理
                            if (_curMainButtonAction === _stopSingAction && _stopSingAction.updateRemainProgress(progress)) {
                                mView.onReceivedStopSingHintStateChanged(_stopSingAction.isInHintStopSingState())
                            }
                            // endregion
                        }
                    }

                    // Runs when the singing card settlement finishes. It only acts for the local
                    // player's own singing seat.
                    override fun onSingingCardSettlementProcessFinished(
                        gameProcessParams: SingerDuelGameProcessParams?,
                        cardSettlementProcessParams: SingerDuelCardSettlementProcessParams?,
                        isSelfInSeat: Boolean,
                        isSelfEliminated: Boolean,
                        selfSeat: SingerDuelSeatEntity?
                    ) {
                        val singing = cardSettlementProcessParams?.singing
                        // The seat check uses safe calls, so a missing singing seat and a missing
                        // selfSeat compare as equal (null == null). isSelfInSeat and
                        // isSelfEliminated are checked independently of selfSeat.
                        if (isSelfInSeat
                            && !isSelfEliminated
                            && singing?.singingSeat?.seatIndex == selfSeat?.seatIndex /* 处理自己唱歌的结算 */) {

                            // Stops the local singing through the console's game.
                            // StopSingAction.onRun calls the same method but passes true as the
                            // first argument.
                            _console.singerDuelGame().processStopSing(false, true)
                        }
                    }

                }
            )
        )
    }

    /**
     * Unsubscribing comes first so that no further refresh callbacks reach the view during
     * teardown. Then caches are released, the preview is stopped, and the model is released last.
     */
    override fun onIViewDestroyed() {
        // 取消订阅
        unsubscribeSubscriptions()
        // 释放游戏中间数据缓存
        SingerDuelConfig.releaseCaches()
        // 停止播放试听原唱
        stopGuide()
        // 释放Model
        mModel.release()
    }

    // region 基础能力功能
    /** 添加需要销毁的其他订阅者 */
    private fun appendSubscription(subscription: Subscription?) {
        // A null subscription from the model is ignored, so nothing is queued for it.
        if (subscription == null) return

        // The queue is created on the first append. unsubscribeSubscriptions sets it back to null,
        // so an append after that starts a new queue.
        val subscriptions = _needDestroySubscriptions ?: LinkedBlockingQueue()
        subscriptions.offer(subscription)
        _needDestroySubscriptions = subscriptions
    }

    /** 取消所有订阅 */
    private fun unsubscribeSubscriptions() {
        // Each queued subscription is cancelled once, and the queue is then dropped so the same
        // subscriptions cannot be cancelled a second time.
        _needDestroySubscriptions?.forEach { it.unsubscribe() }
        _needDestroySubscriptions = null
    }

    /**
     * 验证指定的手牌是否可以进行出牌操作
     *
     * @param cards 需要验证的手牌列表
     *
     * @return true表示可以出牌，反之不能出牌
     */
    private fun checkCardCanPlay(cards: Array<SingerDuelCard>?): Boolean {
        // A null or empty array returns false without asking the game. Otherwise the whole array
        // is judged by the console's game in one isHandCardPlayable call.
        return !cards.isNullOrEmpty() && _console.singerDuelGame().isHandCardPlayable(cards)
    }

    /**
     * 验证指定的手牌是否可以进行出牌操作
     *
     * @param card 需要验证的手牌
     *
     * @return true表示可以出牌，反之不能出牌
     */
    private fun checkCardCanPlay(card: SingerDuelCard?): Boolean {
        // Single-card overload. A null card returns false, and any other card is judged by the
        // console's game.
        return card != null && _console.singerDuelGame().isHandCardPlayable(card)
    }

    /**
     * 试听原唱功能是否处于播放状态内
     */
    private fun isGuidePlaying(): Boolean {
        // The preview counts as playing from the moment playback is requested, before the sound
        // pool reports onStart. This is because startOrStopGuide records the snippet first.
        return _playingGuideSnippet != null
    }

    /**
     * 开始或停止原唱片段的播放
     *
     * @param snippet 需要播放的原唱片段信息
     * @param playMaxMilliseconds 播放最大时长，单位：毫秒
     *
     * ####具体功能处理：
     *
     * 执行该方法后的行为因传入的 [snippet] 与当前正在播放的原唱片段状态而定，分为以下几种：
     *
     * (1)当 [snippet] 不为null，且与当前正在播放的片段信息一致，则将会停止当前原唱
     * (2)当 [snippet] 不为null，但与当前正在播放的片段信息不一致，则将会切换到对应的歌曲片段进行播放
     */
    private fun startOrStopGuide(snippet: SingerDuelGameSingSelectSongPartEntity?, playMaxMilliseconds: Long) {
        // Uses equals on the snippet: asking for the one already playing toggles it off. A null
        // snippet while nothing plays also matches, and stopGuide then does nothing.
        if (_playingGuideSnippet == snippet) { // 停止播放
            stopGuide()
        } else { // 播放音频
            val original = snippet?.original
            // If the snippet has no original audio, nothing changes and any preview that is
            // already playing continues.
            if (!original.isNullOrEmpty()) {
                val pool = SingerDuelGameModule.soundPool()

                if (pool != null) {
                    // The snippet is recorded as playing but not yet started before playback is
                    // requested. The view then shows the preview state at once, and isGuidePlaying
                    // is true immediately.
                    refreshPlayingSnippetGuide(snippet, false)

                    // Channel 3 is the same channel that stopUrlAudio stops in stopGuide.
                    // playMaxMilliseconds comes from the singing phase's originalPlayDurationMs.
                    pool.playUrlAudio(3, original, playMaxMilliseconds, object : TRTCAudioPlaySubscriber {

                        override fun onStart() {
                            refreshPlayingSnippetGuide(snippet, true)
                        }

                        override fun onComplete() {
                            // Completion for a snippet that has since been replaced is ignored, so
                            // a late callback from an earlier clip cannot clear a newer one.
                            if (_playingGuideSnippet == snippet) {
                                refreshPlayingSnippetGuide(null, false)
                            }
                        }

                        override fun onError() {
                            // Errors follow the same guard as completion: the state is cleared
                            // only if this snippet is still the one being tracked.
                            if (_playingGuideSnippet == snippet) {
                                refreshPlayingSnippetGuide(null, false)
                            }
                        }
                    })

                    // Reports the preview click with the snippet id right after playback is
                    // requested, and only when a sound pool was available.
                    _console.singerDuelGame().eventTracking().processLeadSingClicked(snippet!!.snippetId)
                } else {
                    // Without a sound pool no audio can play, so any tracked preview state is
                    // cleared.
                    refreshPlayingSnippetGuide(null, false)
                }
            }
        }
    }

    /**
     * 停止原唱片段
     */
    private fun stopGuide() {
        // Acts only while a snippet is tracked, so repeated calls, such as those from every
        // refresh without both buttons, do not touch the sound pool.
        if (_playingGuideSnippet != null) {
            refreshPlayingSnippetGuide(null, false)
            SingerDuelGameModule.soundPool()?.stopUrlAudio(3)
        }
    }

    /**
     * 当有播放试听原唱的状态变化时进行主动刷新
     *
     * @param snippet 正在播放的试听原唱片段
     * @param hasStarted 试听原唱片段已经开始播放
     */
    private fun refreshPlayingSnippetGuide(snippet: SingerDuelGameSingSelectSongPartEntity?, hasStarted: Boolean) {
        // Detects changes by snippetId and the started flag. For example, moving from snippet A
        // not started to A started, as onStart does, notifies the view, while repeating the same
        // pair does nothing.
        if (_playingGuideSnippet?.snippetId != snippet?.snippetId
            || _hasPlayingGuideSnippetStarted != hasStarted) {
            _playingGuideSnippet = snippet
            _hasPlayingGuideSnippetStarted = hasStarted

            // The view only hears about preview state while the sub button is the preview action.
            // In other cases the new state is stored and sent later by onRefreshButtonState.
            if (_curSubButtonAction == _guidePlayAction) {
                mView.onReceivedSubButtonGuidePlayingStateChanged(_playingGuideSnippet != null, hasStarted)
            }
        }
    }
    // endregion

    // region 游戏中不同状态按钮处理实现
    /**
     * 抽牌操作
     */
    private class ShuffleCardAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        /** 需要抽卡的卡牌 */
        private var _selectedCards: Array<SingerDuelCard>? = null

        /**
         * Stores the current selection by reference. The shuffle request is built from whatever
         * this holds when the button is tapped.
         */
        fun update(selectedCards: Array<SingerDuelCard>?) {
            _selectedCards = selectedCards
        }

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            // Available only with a non-empty selection that the game accepts as playable, using
            // the array overload of checkCardCanPlay.
            return _selectedCards.let { it != null && it.isNotEmpty() && presenter.checkCardCanPlay(it) }
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_shuffle_card
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            // Like the other actions, this returns silently when the view cannot provide an
            // activity, so no request or toast is produced.
            val activity = presenter.mView.provideFragmentAct() ?: return

            // Card ids are collected into a JSONArray in selection order and sent as one shuffle
            // request.
            val array = JSONArray()
            val cards = _selectedCards
            if (cards != null && cards.isNotEmpty()) {
                cards.forEach {
                    array.put(it.id())
                }

                presenter.mModel.requestShuffleCard(activity, array, null)
            } else {
                // An empty selection shows a hint toast instead of sending a request.
                presenter.mView.onReceivedToastNotify(R.string.singer_duel_shuffling_hint_select)
            }
        }

    }

    /**
     * 拒绝抽牌操作
     */
    private class RefuseShuffleCardAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            return true
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_shuffle_state_disallowed
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            val activity = presenter.mView.provideFragmentAct() ?: return

            // Refusing to shuffle needs no card data; only the activity is passed along with a
            // null last argument.
            presenter.mModel.requestNotShuffleCard(activity, null)
        }
    }

    /**
     * 出牌操作
     */
    private class PlayCardAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        /** 需要出的卡牌 */
        private var _selectedCard: SingerDuelCard? = null
        /** 需要出牌到的座位 */
        private var _selectedSeat: SingerDuelSeatEntity? = null

        /**
         * Stores the first selected card and the selected seat. A null seat matters only for
         * directional cards.
         */
        fun update(selectedCard: SingerDuelCard?, selectedSeat: SingerDuelSeatEntity?) {
            _selectedCard = selectedCard
            _selectedSeat = selectedSeat
        }

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            // A null card is never available. A directional card also needs a selected seat; for
            // example, a playable directional card with no seat stays unavailable.
            return _selectedCard?.let {
                presenter.checkCardCanPlay(it) // 是否可以出牌
                        && ( /*非指向性牌 or 指定了合法座位的指向性牌*/
                        !it.isDirectionalType() /* 非指向性牌 */
                                || _selectedSeat != null /* 指定了合法座位 */
                        )
            } ?: false
        }

        /**
         * The main-button hint follows availability, so the hint shows once a valid card, and a
         * seat where needed, is chosen.
         */
        override fun isButtonInHintState(): Boolean {
            return isAvailable()
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_play_card
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            val activity = presenter.mView.provideFragmentAct() ?: return

            val card = _selectedCard
            val seat = _selectedSeat

            // The toast is shown only for a playable directional card with no seat whose type is
            // not 200000. Every other case sends the request, including a null card id or a
            // seat-less card of that type.
            when {
                card != null /* 传入了合法的卡牌 */
                        && seat == null /* 没有传入座位选择 */
                        && presenter.checkCardCanPlay(card) /* 卡牌合法，可以打出 */
                        && card.isDirectionalType() /* 是指向性卡牌 */
                        && card.type() != 200000
                -> {
                    presenter.mView.onReceivedToastNotify(R.string.singer_duel_gaming_not_select_seat)
                }
                else -> presenter.mModel.requestPlayCard(activity, _selectedCard?.id(), seat?.seatIndex?.plus(1), null)
            }
        }
    }

    /**
     * 响应指定牌操作
     */
    private class ResponseCardAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        /** 需要响应打出的卡牌 */
        private var _selectedCard: SingerDuelCard? = null

        /**
         * Only one card is kept for the response; the refresh passes in the first selected card.
         */
        fun update(selectedCard: SingerDuelCard?) {
            _selectedCard = selectedCard
        }

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            // Available only when a card is selected and the game accepts it as playable;
            // responses never need a seat.
            return _selectedCard?.let { presenter.checkCardCanPlay(it) } ?: false
        }

        override fun isButtonInHintState(): Boolean {
            return isAvailable()
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_play_card
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            val activity = presenter.mView.provideFragmentAct() ?: return

            // The response uses the same play request as normal play, but never sends a seat.
            presenter.mModel.requestPlayCard(activity, _selectedCard?.id(), null, null)
        }
    }

    /**
     * 跳出当前的出牌操作
     */
    private class SkipPlayCardAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            return true
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_skip
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            val activity = presenter.mView.provideFragmentAct() ?: return

            // Skipping sends a request with no card data. It backs the sub button in both the
            // waiting-to-play and the response sub-phases.
            presenter.mModel.requestSkipPlayCard(activity, null)
        }
    }

    /**
     * 弃牌操作
     */
    private class DiscardCardAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        /** 需要弃置的卡牌 */
        private var _selectedCards: Array<SingerDuelCard>? = null
        /** 需要弃置的卡牌数 */
        private var _discardCount: Int = 0

        /**
         * Stores the required discard count together with the current selection.
         */
        fun update(discardCount: Int, selectedCards: Array<SingerDuelCard>?) {
            _discardCount = discardCount
            _selectedCards = selectedCards
        }

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            // Requires exactly discardCount selected cards that the game accepts. For example,
            // with a count of 2, three selected cards make the button unavailable.
            return _selectedCards.let { it != null && it.size == _discardCount && presenter.checkCardCanPlay(it) }
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_abandon_card
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            val activity = presenter.mView.provideFragmentAct() ?: return

            val array = JSONArray()
            val cards = _selectedCards
            // Unlike shuffling, an empty selection does not stop the request: an empty JSONArray
            // is still sent.
            if (cards != null && cards.isNotEmpty()) {
                cards.forEach {
                    array.put(it.id())
                }
            }
            presenter.mModel.requestDiscard(activity, array, null)
        }
    }

    /**
     * 取消出牌选择
     */
    private class CancelSelectCardAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            return true
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_unselect_card
        }

        /**
         * Clears the hand selection through the console's game. The next refresh then sees no
         * playable single card and switches back to stop-sing.
         */
        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            // 取消选择所有的手牌
            presenter._console.singerDuelGame().clearSelectedHandCards()
        }
    }

    /**
     * 停止演唱操作
     */
    private class StopSingAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        /** 目前正在演唱的歌曲 */
        private var _snippet: SingerDuelGameSingSelectSongPartEntity? = null

        /** 需要关心停止演唱按钮的提示时机，true表示在指定的时间点需要进行状态提醒 */
        private var _careStopSingHint: Boolean = false
        /** 剩余演唱倒计时 */
        private var _remainTimeMillis: Long = -1L
        /** 当前剩余演唱时间是否处于提示状态内 */
        private var _isRemainProgressInHintState: Boolean = false

        /**
         * Sets the snippet and whether the hint is tracked. It is called on every singing refresh,
         * so _careStopSingHint is reapplied each time.
         */
        fun update(snippet: SingerDuelGameSingSelectSongPartEntity, careStopSingHint: Boolean) {
            _snippet = snippet
            _careStopSingHint = careStopSingHint
        }

        /**
         * 更新当前演唱倒计时
         *
         * @param remainProgress 当前剩余演唱倒计时
         *
         * @return 处于停止演唱按钮状态是否发生了变化
         */
        fun updateRemainProgress(remainProgress: Long): Boolean {
            // Returns false whenever the value has not changed, so repeated ticks with the same
            // progress never trigger view updates.
            if (_remainTimeMillis != remainProgress) {
                _remainTimeMillis = remainProgress
                // The previous hint state is read before the range flag changes, so that the
                // return value reflects a real flip.
                val preState = isInHintStopSingState()
                // The hint range is strictly above zero and at most
                // STOP_SING_HINT_REMAIN_PROGRESS. The reset value -1, and 0, always fall outside
                // it.
                val isRemainProgressInHintState = remainProgress > 0 && remainProgress <= SingerDuelConfig.Time.STOP_SING_HINT_REMAIN_PROGRESS

                if (_isRemainProgressInHintState != isRemainProgressInHintState) { // 处于倒计时范围内的状态发生变化
                    _isRemainProgressInHintState = isRemainProgressInHintState
                }

                // Returns true only if the combined hint state changed. If the hint is not
                // tracked, the combined state stays false and this returns false.
                return preState != isInHintStopSingState()
            } else {
                return false
            }
        }

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            return true
        }

        override fun isTextType(): Boolean {
            return false
        }

        /**
         * 判断当前的停止演唱是否处于提示状态内
         */
        fun isInHintStopSingState(): Boolean {
            // Both conditions are needed: hint tracking must be on and the remaining time must be
            // in range.
            return _careStopSingHint && _isRemainProgressInHintState
        }

        override fun textRes(): Int {
            return 0
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            // If the preview is playing, the first tap only stops it; a second tap is needed to
            // end the singing.
            if (presenter.isGuidePlaying()) { // 如果此时试听原唱有正在播放的音频，此时用户先点击停止演唱，则先停止试听原唱的播放
                presenter.stopGuide()
            } else {
                // 立即结束演唱状态
                presenter._console.singerDuelGame().processStopSing(true, true)
                // 取消停止演唱提示
                _careStopSingHint = false
                // The hint is switched off here, and _careStopSingHint stays false until the next
                // update call sets it again.
                presenter.mView.onReceivedStopSingHintStateChanged(false)
            }
        }


    }

    /**
     * 试听原唱操作
     */
    private class GuidePlayAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        /** 目前正在演唱中的歌曲片段 */
        private var _snippet: SingerDuelGameSingSelectSongPartEntity? = null
        /** 播放最大时长 */
        private var _playMaxMilliseconds: Long = 0

        /**
         * Stores the snippet and the maximum playback time that are passed to startOrStopGuide
         * when the button is tapped.
         */
        fun update(snippet: SingerDuelGameSingSelectSongPartEntity, playMaxMilliseconds: Long) {
            _snippet = snippet
            _playMaxMilliseconds = playMaxMilliseconds
        }

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            return true
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_singing_original
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            // Tapping toggles the preview: startOrStopGuide stops playback when the same snippet
            // is already playing, and starts it otherwise.
            presenter.startOrStopGuide(_snippet, _playMaxMilliseconds)
        }

    }

    /**
     * 拯救操作
     */
    private class HealAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        /** 需要打出的手牌卡牌 */
        private var _selectedCard: SingerDuelCard? = null

        /**
         * Stores the first selected card as the card to play for the heal.
         */
        fun update(selectedCard: SingerDuelCard?) {
            _selectedCard = selectedCard
        }

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            // Wraps the single card in an array so that the array overload of checkCardCanPlay
            // judges it.
            return _selectedCard?.let { presenter.checkCardCanPlay(arrayOf(it)) } ?: false
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_eliminate_save
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            val activity = presenter.mView.provideFragmentAct() ?: return

            // Heal reuses the normal play request with only a card id and no seat.
            presenter.mModel.requestPlayCard(activity, _selectedCard?.id(), null, null)
        }
    }

    /**
     * 拒绝拯救操作
     */
    private class RefuseHealAction(
        presenter: SingerDuelButtonAreaPresenter
    ) : SingerDuelButtonAreaContract.ButtonAction<SingerDuelButtonAreaPresenter>(presenter) {

        override fun imgResName(): String? {
            return null
        }

        override fun isAvailable(presenter: SingerDuelButtonAreaPresenter): Boolean {
            return true
        }

        override fun isTextType(): Boolean {
            return true
        }

        override fun textRes(): Int {
            return R.string.singer_duel_gaming_eliminate_not_save
        }

        override fun onRun(presenter: SingerDuelButtonAreaPresenter) {
            val activity = presenter.mView.provideFragmentAct() ?: return

            // Refusing to heal is sent as a skip request, the same model call that
            // SkipPlayCardAction uses.
            presenter.mModel.requestSkipPlayCard(activity)
        }
    }
    // endregion
}
