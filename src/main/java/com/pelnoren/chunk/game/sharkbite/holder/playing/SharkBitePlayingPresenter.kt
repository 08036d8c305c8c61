/*
 * Connects the shark-bite playing screen's model events to its view and to a shared 3D shark model
 * controller, and opens the overlay holders for pressing teeth, tooth diagnosis and card
 * snatching. onIViewCreated subscribes the playing-game subscriber and initialises the model.
 * onReceivedModelRenderViewCreated initialises the controller and, only if that succeeds,
 * subscribes to tooth updates and to the controller's own transforms. Those transforms are
 * forwarded to the game console. The presenter keeps a little state between callbacks: the chosen
 * target seat, whether the play button is enabled, the other-user diagnosing and snatching values
 * (sent to the view only when they change), the flashing diagnostic teeth and the open press-teeth
 * holder. onIViewDestroyed undoes all of this.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.view.ViewGroup
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.diagnostic.SharkBiteDiagnosticMaskHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch.SharkBiteSnatchMaskContract
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch.SharkBiteSnatchMaskHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch.SharkBiteSnatchMaskModel
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController
import com.pelnoren.chunk.game.sharkbite.dialog.SharkBiteEliminateDialog
import com.pelnoren.chunk.game.sharkbite.holder.teeth.SharkBitePressTeethHolder
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerCloseMouthCallback
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelControllerRotateCallback
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelTransformSubscriber
import com.pelnoren.party.R
import com.mc.modelkit.MCModelRenderView

/**
 * Every mView and mModel call here goes through the IPresenter base, which this class extends.
 */
class SharkBitePlayingPresenter: SharkBitePlayingConstruct.IPresenter() {
    /**
     * Set only in onInitialSucceed and cleared in onIViewDestroyed, so it stays null if controller
     * initialisation failed.
     */
    private var _sharkTeethSubscription: Subscription? = null
    private var _sharkModelMatrixSubscription: Subscription? = null
    /**
     * Holds the last visibility from onRefreshButtonVisible so that selection changes can pass the
     * same enabled state to the view.
     */
    private var _isSelfPlayButtonEnable = false
    /**
     * Last diagnosing flag sent to the view; updateOtherUserDiagnosingState compares against it to
     * skip repeat calls.
     */
    private var _isOtherUserDiagnosing = false
    /**
     * Seat index of another player being snatched from, with -1 meaning none; it uses the same
     * change-only rule as the diagnosing flag.
     */
    private var _beSnatchingSeatIndex: Int = -1
    /**
     * Target seat for a directional card. onSeatSelected sets it, and
     * onReceivedSelectedCardChanged clears it when the selection is empty or has no directional
     * card.
     */
    private var _seat: SharkBiteSeatEntity? = null
    /**
     * The press-teeth overlay opened last, or null once dismissPressTeethMongolia has detached it.
     */
    private var _sharkBitePressTeethHolder: SharkBitePressTeethHolder? = null
    /**
     * One controller instance is shared by the subscribers, the overlay holders and the view's
     * tooth-result callbacks.
     */
    internal val _sharkModelController by lazy {
        SharkBiteGameSharkModelController()
    }
    /**
     * Entities whose teeth are flashing. Their position is 1-based, so position 3 maps to console
     * tooth index 2.
     */
    internal var _diagnosticEntities: Array<SharkBiteDiagnosticEntity>? = null

    /**
     * Registered through mModel.subscribeSharkTeeth only after the controller has initialised, so
     * these calls can assume a ready controller.
     */
    private val _sharkToothSubscriber by lazy {
        object : SharkBitePlayingConstruct.IModel.SharkToothSubscriber {
            override fun onAvailableOrDangerToothCountChanged(availableCount: Int, dangerCount: Int) {
                mView.onAvailableOrDangerToothCountChanged(availableCount, dangerCount)
            }

            override fun onTeethReset(unavailableToothIndices: IntArray?) {
                _sharkModelController.resetTeeth(unavailableToothIndices)
            }

            override fun onToothSynced(toothIndex: Int, @SharkBiteConfig.SharkModel.SharkToothState state: Int) {
                _sharkModelController.syncToothState(state, toothIndex)
            }

            override fun onModelMatrixUpdated(mm: FloatArray) {
                _sharkModelController.syncModelMatrix(mm)
            }

            override fun onReceivedRemoteModelRotateInstruction(rotateX: Float, rotateY: Float) {
                // Remote rotations use the same .15f argument as the other rotateTo calls, and no
                // completion callback.
                _sharkModelController.rotateTo(rotateX, rotateY, .15f,null)
            }

            /**
             * If the view has no activity, the sync is skipped without any error.
             */
            override fun onModelMatrixShouldSyncToServer(roomId: String, playId: String, mm: FloatArray) {
                (mView.provideFragmentAct() ?: return).let {
                    mModel.silenceSyncModelMatrixToServer(it, roomId, playId, mm)
                }
            }

            /**
             * Clears the waiting-for-escape state and plays the bitten sound, then closes the
             * mouth, passing !isSelf. Once the mouth has closed, the follow-up runs only for the
             * bitten player: the mouth reopens with the same teeth state, the press-teeth overlay
             * is dismissed, and the elimination dialog is shown if an outed player was given.
             */
            override fun onSharkMouthClosed(outedPlayer: SharkBiteOutedPlayerEntity?, isSelf: Boolean, teethState: IntArray) {
                mView.onReceivedRefreshWaitingEscapeState(false)
                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.BE_BITTEN, false)
                _sharkModelController.closeMouth(!isSelf, teethState, object : SharkBiteGameModelControllerCloseMouthCallback {
                    override fun onMouseClosed() {
                        if (isSelf){
                            _sharkModelController.openMouth(teethState)
                            dismissPressTeethMongolia()
                            outedPlayer?.let {
                                mView.provideFragmentAct()?.also { act ->
                                    SharkBiteEliminateDialog.make(act, it.roundNum, it.toothNum, it.playedCardNum)
                                }
                            }
                        }
                    }
                })
            }

            override fun onSharkToothSelectAnimation(entities: Array<SharkBiteDiagnosticEntity>) {
                // Clears the previous flashing set before storing the new one, so teeth from an
                // earlier selection do not keep flashing.
                cancelOtherDiagnosticResultAnimation()
                _diagnosticEntities = entities
                mModel.provideConsole().sharkBiteGame()?.let {  console ->
                    entities.forEach { entity ->
                        console.changeToothFlashState(entity.position - 1, true)
                    }
                }
            }

            /**
             * Reuses the same cancel path, so the end of the animation switches off every tooth
             * started in onSharkToothSelectAnimation.
             */
            override fun onSharkToothSelectAnimationEnd() {
                cancelOtherDiagnosticResultAnimation()
            }
        }
    }

    /**
     * Passes the controller's operate and rotate matrices to the console, which keeps the game
     * state in step with local model changes.
     */
    private val _sharkModelMatrixSubscriber by lazy {
        object : SharkBiteGameModelTransformSubscriber {
            override fun onModelMatrixOperated(mm: FloatArray) {
                mModel.provideConsole().sharkBiteGame().processModelMatrixOperated(mm)
            }

            override fun onModelMatrixRotated(mm: FloatArray) {
                mModel.provideConsole().sharkBiteGame().processModelMatrixRotated(mm)
            }
        }
    }

    /**
     * Unlike the other subscribers this is created eagerly, because onIViewCreated subscribes it
     * at once.
     */
    private val _gamePlayingSubscriber = object : SharkBitePlayingConstruct.IModel.PlayingGameSubscriber {
            override fun onSeatMembersChanged(isInSeat: Boolean, seats: Array<SharkBiteSeatEntity>?) {
                mView.onReceivedSeatMembers(isInSeat, seats)
            }

            override fun onRefreshButtonVisible(show: Boolean, pressTeethNum: Int) {
                // Stored before the view call so a later selection update sees the same enabled
                // state.
                _isSelfPlayButtonEnable = show
                mView.onRefreshButtonVisible(show, pressTeethNum)
            }

            // Only seated, non-eliminated players update their selection. The target seat survives
            // only while at least one directional card is selected. For example, a selection
            // holding only non-directional cards clears _seat, so the player must choose a seat
            // again.
            override fun onReceivedSelectCard(isSelfInSeat: Boolean, isSelfEliminated: Boolean, selectedCards: Array<SharkBiteCard>?, selectedSeat: SharkBiteSeatEntity?) {
                if (isSelfInSeat && !isSelfEliminated){
                    if (selectedCards.isNullOrEmpty()) _seat = null

                    var isDirectionalState = false
                    selectedCards?.forEach {
                        if (it.isDirectionalType()){
                            isDirectionalState = true
                            // This only ends the current lambda call; the loop still visits the
                            // remaining cards, but the flag stays true.
                            return@forEach
                        }
                    }
                    if (!isDirectionalState) _seat = null

                    mView.onReceivedSelectedCardChanged(selectedCards, _isSelfPlayButtonEnable)
                }
            }

            // On the player's own turn, if the room activity is on top, the view is told directly.
            // Otherwise an immersive hint is shown whose action reopens the room with a clear-top
            // intent. If no activity is found, nothing happens. Other players' turns always go to
            // the view with false.
            override fun onRefreshRoundStart(isSelfRound: Boolean) {
                if (isSelfRound){
                    ActivityStack.getTopWithoutFinish()?.also {
                        if (it is VoiceChatRoomActivity){
                            mView.onRefreshRoundStart(true)
                        }else{
                            ImmersiveHint.make(ImmersiveConfig.Type.Hint, it, R.string.shark_bite_your_round_start_hint, R.string.shark_bite_your_round_start_look, {
                               it.startActivity(VoiceChatRoomActivity.buildClearTopIntent(it, true, false))
                            }).show()
                        }
                    }
                }else{
                    mView.onRefreshRoundStart(false)
                }
            }

            override fun onGameProcessChanged(gameProcess: Int) {
                // Any process other than 5 resets both other-user indicators, so they do not carry
                // over into later stages.
                if (gameProcess != 5){
                    updateOtherUserDiagnosingState(false)
                    updateOtherUserBeSnatchingState(-1)
                }
            }

            override fun onGameDirectionChanged(isTurn: Boolean, @SharkBiteConfig.Direction direction: Int?) {
                mView.onReceivedDirectionVisible(isTurn, direction)
            }

            override fun onReceivedEscapeResult(extractToothResult: SharkBiteTeethResultEntity, sharkRotation: FloatArray?) {
                // Only a two-value rotation turns the model first, with x at index 0 and y at
                // index 1. The view gets the result in the rotate callback whether or not the
                // rotation was cancelled, because isCancel is not checked.
                if (sharkRotation != null && sharkRotation.size == 2){
                    _sharkModelController.rotateTo(sharkRotation[0], sharkRotation[1], .15f, object : SharkBiteGameModelControllerRotateCallback{
                        override fun onRotateFinished(isCancel: Boolean) {
                            mView.onReceivedTeethResult(extractToothResult, sharkEscaped = true, lastTooth = false, sharkModelController = _sharkModelController)
                        }
                    })
                }else{
                    mView.onReceivedTeethResult(extractToothResult, sharkEscaped = true, lastTooth = false, sharkModelController = _sharkModelController)
                }
            }

            override fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity, lastTooth: Boolean, sharkRotation: FloatArray?) {
                // The flow matches the escape result, but `lastTooth` is passed on and
                // `sharkEscaped` is false.
                if (sharkRotation != null && sharkRotation.size == 2){
                    // As with the escape result, the view is updated after the rotation finishes
                    // or is cancelled.
                    _sharkModelController.rotateTo(sharkRotation[0], sharkRotation[1], .15f, object : SharkBiteGameModelControllerRotateCallback{
                        override fun onRotateFinished(isCancel: Boolean) {
                            mView.onReceivedTeethResult(extractToothResult, sharkEscaped = false, lastTooth = lastTooth, sharkModelController = _sharkModelController)
                        }
                    })
                }else{
                    mView.onReceivedTeethResult(extractToothResult, sharkEscaped = false, lastTooth = lastTooth, sharkModelController = _sharkModelController)
                }
            }

            // Both values start as cleared and are applied at the end through the change-only
            // update methods. Null params, or a process other than 3 or 5, therefore reset the
            // indicators; process 6, for example, reports the snatch result and clears both.
            override fun onReceivedSettlementProcessChanged(settlementProcessParams: SharkBiteSettlementProcessParam?) {
                var isOtherUserDiagnosing = false
                var beSnatchingSeatIndex: Int = -1
                if (settlementProcessParams != null) {
                    when (settlementProcessParams.settlementProcess) {
                        // tooth diagnosis
                        3 -> {
                            // The press-teeth overlay is dismissed before the diagnosis overlay
                            // can open over the tooth container.
                            dismissPressTeethMongolia()
                            val diagnosticToothParam = settlementProcessParams.diagnosticToothParam
                            if (diagnosticToothParam != null) {
                                // The diagnosing player gets the diagnosis mask, and every other
                                // player only gets the diagnosing indicator.
                                if (diagnosticToothParam.diagnosticToothSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()) {
                                    mView.provideFragmentAct()?.also { act ->
                                        if (act.checkRun()) {
                                            // If the process param is missing, `return` leaves the
                                            // whole onReceivedSettlementProcessChanged, so the
                                            // final indicator updates are skipped as well.
                                            SharkBiteDiagnosticMaskHolder.open(
                                                act,
                                                mView.provideToothContainer(),
                                                mModel.provideConsole().sharkBiteGame(),
                                                _sharkModelController,
                                                mModel.provideProcessParam() ?: return,
                                                diagnosticToothParam.diagnosticToothCount,
                                                diagnosticToothParam.endTime,
                                                object : SharkBiteDiagnosticMaskHolder.ISharkBiteDiagnosticHolderCallback {
                                                    override fun onAttach(sharkViewLocationProvider: ViewLocationProvider, sharkContainer: ViewGroup?) {
                                                        // While the mask is attached, the shark model is
                                                        // moved into the mask's view and container; onDetach
                                                        // returns it with (null, null).
                                                        mView.onReceivedTransitionSharkModelInstructions(sharkViewLocationProvider.view, sharkContainer)
                                                    }

                                                    override fun onDetach() {
                                                        mView.onReceivedTransitionSharkModelInstructions(null, null)
                                                    }
                                                }
                                            )
                                        }
                                    }
                                }else{
                                    isOtherUserDiagnosing = true
                                }
                            }
                        }
                        // card snatching
                        5 ->{
                            // The snatcher and the player being snatched from both get the snatch
                            // mask; everyone else only sees which seat is being snatched.
                            settlementProcessParams.snatchCardParam?.let { param ->
                                if (param.snatchSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()
                                    || param.beSnatchSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()){
                                    (mView.provideFragmentAct() ?: return@let).also { act ->
                                        if (act.checkRun()) {
                                                // The holder is built first, then SnatchMaskData is
                                                // stored in SharkBiteSnatchMaskModel.data, and
                                                // attach is called last. Any missing roomId, playId
                                                // or snatch user returns from the whole method
                                                // before attach, which also skips the indicator
                                                // updates.
                                                SharkBiteSnatchMaskHolder(
                                                    act,
                                                    mView.provideToothContainer(),
                                                    object : SharkBiteSnatchMaskContract.IView.Callback {
                                                        // Supplies the hand-card anchor and per-seat card
                                                        // anchors from the view, which the mask uses to
                                                        // place itself.
                                                        override fun provideHandCardAuthor(): ViewLocationProvider? = mView.privateHandCardAuthor()
                                                        override fun provideSeatCardAnchorView(seatIndex: Int): ViewLocationProvider? = mView.provideSeatCardAuthor(seatIndex)
                                                        override fun onAttached() {
                                                        }
                                                    },
                                                    intent = null,
                                                    console = mModel.provideConsole().sharkBiteGame()
                                                ).also { holder ->
                                                    val processParam = mModel.provideProcessParam() ?: return
                                                    SharkBiteSnatchMaskModel.data = (
                                                        SharkBiteSnatchMaskContract.IModel.SnatchMaskData(
                                                            roomId = processParam.roomId ?: return,
                                                            playId = processParam.playId ?: return,
                                                            pipelineId = processParam.pipelineId,
                                                            snatchUser = param.snatchSeat.user ?: return,
                                                            snatchCardId = param.snatchCardId,
                                                            endTime = param.endTime,
                                                            snatchCardArray = param.preparedCards,
                                                        )
                                                    )
                                                    holder.attach()
                                                }
                                        }
                                    }
                                }else{
                                    // For players outside the snatch, the diagnosing flag is
                                    // cleared and the target seat index is kept for the final
                                    // update.
                                    isOtherUserDiagnosing = false
                                    beSnatchingSeatIndex = param.beSnatchSeat.seatIndex
                                }
                            }
                        }
                        // snatch result
                        6 -> {
                            // The snatch result is sent through the view's diagnostic-result
                            // method with both seats and both cards.
                            settlementProcessParams.snatchResultParam?.let { param ->
                                mView.onReceivedDiagnosticResult(param.snatchedSeat, param.snatchedCard, param.beSnatchedSeat, param.card)
                            }
                        }
                    }
                }
                // Applied after the when block so that every branch, including no match, leaves
                // the view with the current indicators.
                updateOtherUserDiagnosingState(isOtherUserDiagnosing)
                updateOtherUserBeSnatchingState(beSnatchingSeatIndex)
            }

            override fun onReceivedSysSyncData(show: Boolean) {
                // While sync data is being shown, any open press-teeth overlay is closed first.
                if (show) dismissPressTeethMongolia()
                mView.onReceivedSysSyncData(show)
            }

            override fun onReceivedAutoOpenPressTeethPanel() {
                // Runs only when no press-teeth overlay is attached, so an overlay that is already
                // open is not opened again.
                if (_sharkBitePressTeethHolder == null || _sharkBitePressTeethHolder?.isAttached == false) {
                    ActivityStack.getTopWithoutFinish()?.also {
                        if (it !is VoiceChatRoomActivity) {
                            // Outside the room activity, a timeout hint with a shortcut back to
                            // the room is shown; the overlay below is opened either way.
                            ImmersiveHint.make(
                                ImmersiveConfig.Type.Hint,
                                it,
                                R.string.shark_bite_your_round_press_teeth_time_out,
                                R.string.shark_bite_your_round_start_look,
                                {
                                    it.startActivity(
                                        VoiceChatRoomActivity.buildClearTopIntent(
                                            it,
                                            true,
                                            false
                                        )
                                    )
                                }).show()
                        }
                    }
                    // The overlay opens as not self-pressed and not a shark click, so no click
                    // sound plays.
                    onPressToothClick(isSelfPress = false, isSharkClick = false)
                }
            }

            override fun onReceivedShowHandCardState(show: Boolean) {
                mView.onReceivedShowHandCardState(show)
            }

            override fun onReceivedRefreshPlayCardsState(hasCard: Boolean) {
                mView.onReceivedRefreshPlayCardState(hasCard)
            }

            override fun onReceivedSharkModelRotationChanged(sharkRotation: FloatArray) {
                // Rotation arrays that do not have exactly two values are ignored.
                if (sharkRotation.size == 2)
                    _sharkModelController.rotateTo(sharkRotation[0], sharkRotation[1], .15f, null)
            }

            override fun onReceivedRefreshWaitingEscapeState(show: Boolean) {
                mView.onReceivedRefreshWaitingEscapeState(show)
            }

            override fun onCardPlayedOutOfProcessTime(playedCard: SharkBiteCard) {
                mView.onReceivedCardPlayedOutOfProcessTime(playedCard)
            }

            override fun onSelfEliminateStateChanged(isSelfEliminated: Boolean) {
                mView.onReceivedSelectedCardHintStateChanged(!isSelfEliminated)
            }

            override fun onPlayerMismatched() {
                mView.onReceivedPlayerMismatched()
            }
        }

    private val _requestPlayCardCallback = object : SharkBitePlayingConstruct.IModel.IRequestPlayCardCallback{
        // Only this one error code gets a view reaction; every other failure is dropped without
        // notice.
        override fun onRequestFail(seatIndex: Int, errno: Int, errMsg: String?) {
            // the target player has already been eliminated
            if (errno == 445011){
                mView.onReceivedRequestPlayCardFailOfPlayerOut(seatIndex)
            }
        }
    }

    /**
     * Subscriptions are created only on successful initialisation, and a failure leaves them null.
     * The view is sent (null, null) straight away, without waiting for initialisation, so the
     * model starts in its default container.
     */
    override fun onReceivedModelRenderViewCreated(renderView: MCModelRenderView, sharkCloseMouseLottieView: FixedSizeAnimationView) {
        _sharkModelController.init(
            renderView,
            sharkCloseMouseLottieView,
            object : SharkBiteGameSharkModelController.SharkModelControllerInitialCallback{
                override fun onInitialSucceed() {
                    _sharkTeethSubscription = mModel.subscribeSharkTeeth(_sharkToothSubscriber)
                    _sharkModelMatrixSubscription = _sharkModelController.subscribeModelTransformed(_sharkModelMatrixSubscriber)
                }

                override fun onInitialFailed() {
                }
            }
        )
        mView.onReceivedTransitionSharkModelInstructions(null, null)
    }

    /**
     * The hint and guide are closed before any checks, so they stay closed even if there is no
     * activity or process param and nothing opens. The click sound plays only for non-shark
     * clicks. The new holder replaces _sharkBitePressTeethHolder, and its attach and detach
     * callbacks move the shark model in and out of the overlay.
     */
    override fun onPressToothClick(isSelfPress: Boolean, isSharkClick: Boolean) {
        mView.onReceivedSelectedCardHintStateChanged(false)
        mView.onReceivedCloseGuide()
        val act = mView.provideFragmentAct() ?: return
        val console = mModel.provideConsole().sharkBiteGame()
        mModel.provideProcessParam()?.also { param ->
            if (!isSharkClick) SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.CARD_CLICK, false)
            _sharkBitePressTeethHolder = SharkBitePressTeethHolder.open(act, mView.provideToothContainer(), param, isSelfPress, console, _sharkModelController, object : SharkBitePressTeethHolder.ISharkBitePressTeethHolderCallback{
                override fun onAttach(sharkViewLocationProvider: ViewLocationProvider, sharkContainer: ViewGroup?) {
                    mView.onReceivedTransitionSharkModelInstructions(sharkViewLocationProvider.view, sharkContainer)
                }

                override fun onDetach() {
                    mView.onReceivedTransitionSharkModelInstructions(null, null)
                }

                override fun privateLastHandCardHolder(card: SharkBiteCard?): SharkBiteHandCardHolder? {
                    return mView.privateLastHandCardHolder(card)
                }
            })
        }
    }

    /**
     * Returns true only when a play request was sent. An empty hand shows a toast; no selected
     * card turns the selection hint on; a directional card without a seat shows a toast; "never"
     * and "escape" cards each show their own toast.
     */
    override fun onPressPlayCardClick(): Boolean {
        if (mModel.provideConsole().sharkBiteGame().isSelfCardEmpty()){
            mView.onReceivedToastNotify(R.string.shark_bite_hand_card_no_card)
        }else{
            mModel.provideSelectCard()?.also {
                if (it.isDirectionalType() && _seat == null){
                    mView.onReceivedToastNotify(R.string.shark_bite_hand_card_select_one_user)
                }else{
                    if (it.type() == "never"){
                        mView.onReceivedToastNotify(R.string.shark_bite_hand_card_select_never_card)
                    }else if (it.type() == "escape"){
                        mView.onReceivedToastNotify(R.string.shark_bite_hand_card_select_escape_card)
                    }else{
                        // Seat numbers sent to the server are 1-based: seat index 2 becomes
                        // targetSeatNo 3. Non-directional cards send 0. The -1 fallback would also
                        // give 0, but _seat is non-null on this path.
                        if (it.isDirectionalType()) {
                            mModel.playCard(
                                mView.provideFragmentAct(),
                                it,
                                targetSeatNo = 1 + (_seat?.seatIndex ?: -1),
                                _requestPlayCardCallback
                            )
                        }else {
                            mModel.playCard(mView.provideFragmentAct(), it, targetSeatNo = 0, _requestPlayCardCallback)
                        }
                        return true
                    }
                }
            } ?: mView.onReceivedSelectedCardHintStateChanged(true)
        }
        return false
    }

    override fun onSeatSelected(seat: SharkBiteSeatEntity?) {
        // Null clears the target; onPressPlayCardClick reads this value for directional cards.
        _seat = seat
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The subscriber is registered before mModel.init, and the last card played out of process
        // time is replayed to the view.
        mModel.subscribe(_gamePlayingSubscriber)
        mView.onReceivedViewCreated()
        mModel.provideConsole().sharkBiteGame().provideLastCard()?.also { mView.onReceivedCardPlayedOutOfProcessTime(it) }
        mModel.init(SharkBiteConfig.User.provideSelfUserId())
    }

    override fun onIViewResumed() {
        // Forwards the view's resume to the controller's own lifecycle handling, as onIViewPaused
        // does for pause.
        this._sharkModelController.resumeByLifeCycle()
    }

    override fun onIViewPaused() {
        this._sharkModelController.pauseByLifeCycle()
    }

    /**
     * Flashing teeth are switched off before the model is released. The model and controller are
     * released, both subscriptions are cancelled and nulled, and the press-teeth overlay is
     * detached last.
     */
    override fun onIViewDestroyed() {
        cancelOtherDiagnosticResultAnimation()
        mModel.release()
        _sharkModelController.release()
        _sharkTeethSubscription?.unsubscribe()
        _sharkTeethSubscription = null
        _sharkModelMatrixSubscription?.unsubscribe()
        _sharkModelMatrixSubscription = null
        dismissPressTeethMongolia()
    }

    private fun updateOtherUserDiagnosingState(isOtherUserDiagnosing: Boolean){
        // The view is called only when the value changes, so repeated settlement events with the
        // same state do not reach it.
        if (_isOtherUserDiagnosing != isOtherUserDiagnosing) {
            this._isOtherUserDiagnosing = isOtherUserDiagnosing
            mView.onReceivedOtherUserDiagnosingStateChanged(isOtherUserDiagnosing)
        }
    }

    private fun updateOtherUserBeSnatchingState(beSnatchingSeatIndex: Int){
        // The same change-only rule applies; -1 tells the view that no seat is being snatched.
        if (_beSnatchingSeatIndex != beSnatchingSeatIndex) {
            this._beSnatchingSeatIndex = beSnatchingSeatIndex
            mView.onReceivedOtherUserBeSnatchingStateChanged(_beSnatchingSeatIndex)
        }
    }

    /**
     * The field is copied and nulled before the loop, so a second call does nothing. Each tooth
     * index is position minus 1, matching the indices turned on in onSharkToothSelectAnimation.
     */
    internal fun cancelOtherDiagnosticResultAnimation(){
        val entitys = _diagnosticEntities
        _diagnosticEntities = null
        if (!entitys.isNullOrEmpty()){
            mModel.provideConsole().sharkBiteGame().let { console ->
                entitys.forEach { entity ->
                    console.changeToothFlashState(entity.position - 1, false)
                }
            }
        }
    }

    /**
     * Can be called when no overlay is open, because the null-safe detach does nothing in that
     * case.
     */
    internal fun dismissPressTeethMongolia(){
        _sharkBitePressTeethHolder?.detach()
        _sharkBitePressTeethHolder = null
    }
}
