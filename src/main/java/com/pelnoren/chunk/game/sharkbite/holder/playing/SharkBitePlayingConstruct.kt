/*
 * Defines the MVP contract for the playing phase of a shark-tooth card game, split into a
 * presenter, a model and a view. The model has two separate observer channels. One carries
 * game-flow events such as rounds, seats, cards and settlement. The other carries the shark
 * model's teeth, rotation and matrix, and each channel is registered through a method that returns
 * a Subscription. The presenter takes user input such as seat picks, tooth presses and card plays,
 * while the view renders results and lends out anchors, holders and containers.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.holder.handcard.SharkBiteHandCardHolder
import com.pelnoren.chunk.game.sharkbite.holder.playing.model.SharkBiteGameSharkModelController
import com.mc.modelkit.MCModelRenderView

interface SharkBitePlayingConstruct {

    /**
     * An abstract class rather than an interface, so implementations extend the generic base
     * presenter bound to this contract's IView and IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * The seat is nullable, so implementations must handle a call that carries no seat.
         */
        abstract fun onSeatSelected(seat: SharkBiteSeatEntity?)
        /**
         * The two flags are the only data the press carries; no tooth index is passed.
         */
        abstract fun onPressToothClick(isSelfPress: Boolean, isSharkClick: Boolean)
        /**
         * The only presenter hook that answers its caller, with a Boolean whose meaning is set by
         * the implementation.
         */
        abstract fun onPressPlayCardClick(): Boolean
        /**
         * Hands over the render view together with its fixed-size animation view, so both must
         * exist before the call.
         */
        abstract fun onReceivedModelRenderViewCreated(renderView: MCModelRenderView, sharkCloseMouseLottieView: FixedSizeAnimationView)
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * [selfUserId]当前用户userId
         */
        fun init(selfUserId: Int)
        /**
         * Returns a non-null room console, unlike the view's provideConsole, which returns a
         * nullable game console of another type.
         */
        fun provideConsole(): VoiceChatRoomConsole
        /**
         * Takes the same room id, play id and matrix that onModelMatrixShouldSyncToServer
         * delivers, plus a Context.
         */
        fun silenceSyncModelMatrixToServer(context: Context, roomId: String, playId: String, mm: FloatArray)
        /**
         * Registers a game-flow observer; the returned Subscription is the handle for that
         * registration.
         */
        fun subscribe(subscriber: PlayingGameSubscriber): Subscription
        /**
         * Kept apart from subscribe so tooth and shark-model events go to their own observer type.
         */
        fun subscribeSharkTeeth(subscriber: SharkToothSubscriber): Subscription
        fun release()
        /**
         * Nullable, so callers must handle the absence of a selected card.
         */
        fun provideSelectCard(): SharkBiteCard?
        fun provideProcessParam(): SharkBiteProcessParam?
        fun playCard(context: Context?, card: SharkBiteCard, targetSeatNo: Int, callback: IRequestPlayCardCallback)

        interface SharkToothSubscriber {

            /**
             * 牙被同步选中
             */
            fun onToothSynced(toothIndex: Int, @SharkBiteConfig.SharkModel.SharkToothState state: Int)

            // The matrix arrives as a raw FloatArray, the same form passed to
            // silenceSyncModelMatrixToServer.
            fun onModelMatrixUpdated(mm: FloatArray)

            /**
             * 鲨鱼嘴闭合了一次
             */
            fun onSharkMouthClosed(outedPlayer: SharkBiteOutedPlayerEntity?, isSelf: Boolean, teethState: IntArray)

            /**
             * 判断牙注意动画
             */
            fun onSharkToothSelectAnimation(sharkBiteDiagnosticEntities: Array<SharkBiteDiagnosticEntity>)

            /**
             * 判断牙注意动画结束
             */
            fun onSharkToothSelectAnimationEnd()

            // Both counts come in one call, so an observer receives them as a single update.
            fun onAvailableOrDangerToothCountChanged(availableCount: Int, dangerCount: Int)

            // Rotation comes here as two separate angles, while other calls carry whole FloatArray
            // rotations or matrices.
            fun onReceivedRemoteModelRotateInstruction(rotateX: Float, rotateY: Float)

            /**
             * 重置牙
             */
            fun onTeethReset(toothIndexes: IntArray?)

            // Its arguments match silenceSyncModelMatrixToServer apart from the Context, so a
            // subscriber can pass them straight through.
            fun onModelMatrixShouldSyncToServer(roomId: String, playId: String, mm: FloatArray)
        }

        interface IRequestPlayCardCallback {
            /**
             * Only failures are reported; errMsg may be null, while seatIndex and errno are
             * non-null Ints.
             */
            fun onRequestFail(seatIndex: Int, errno: Int, errMsg: String?)
        }

        interface PlayingGameSubscriber {

            /**
             * 游戏流程改变
             */
            fun onGameProcessChanged(@SharkBiteConfig.GameProcess gameProcess: Int)

            fun onRefreshRoundStart(isSelfRound: Boolean)

            /**
             * seats may be null, so isInSeat is the only value the call is sure to carry.
             */
            fun onSeatMembersChanged(isInSeat: Boolean, seats: Array<SharkBiteSeatEntity>?)
            /**
             * Shares the result entity and nullable rotation with onReceivedEscapeResult; only
             * this call carries lastTooth.
             */
            fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity, lastTooth: Boolean, sharkModelRotation: FloatArray?)
            fun onReceivedEscapeResult(extractToothResult: SharkBiteTeethResultEntity, sharkModelRotation: FloatArray?)
            fun onRefreshButtonVisible(show: Boolean, pressTeethNum: Int)
            /**
             * direction is a nullable Int limited by the Direction annotation, so null is a legal
             * value beside the annotated ones.
             */
            fun onGameDirectionChanged(isTurn: Boolean, @SharkBiteConfig.Direction direction: Int?)

            fun onReceivedRefreshPlayCardsState(hasCard: Boolean)
            fun onReceivedRefreshWaitingEscapeState(show: Boolean)
            /**
             * Every argument after the two flags may be null.
             */
            fun onReceivedSelectCard(isSelfInSeat: Boolean, isSelfEliminated: Boolean, selectedCards: Array<SharkBiteCard>?, selectedSeat: SharkBiteSeatEntity?)
            fun onPlayerMismatched()
            fun onSelfEliminateStateChanged(isSelfEliminated: Boolean)
            fun onCardPlayedOutOfProcessTime(playedCard: SharkBiteCard)
            fun onReceivedSharkModelRotationChanged(sharkRotation: FloatArray)
            fun onReceivedShowHandCardState(isShow: Boolean)
            fun onReceivedAutoOpenPressTeethPanel()
            fun onReceivedSysSyncData(show: Boolean)
            fun onReceivedSettlementProcessChanged(settlementProcessParams: SharkBiteSettlementProcessParam?)
        }
    }

    /**
     * Bound to BaseHolder through the base contract.
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {
        fun provideConsole(): SharkBiteGameConsole?
        fun privateLastHandCardHolder(playCard: SharkBiteCard?): SharkBiteHandCardHolder?
        fun provideSeatCardAuthor(seatIndex: Int): ViewLocationProvider?
        fun privateHandCardAuthor(): ViewLocationProvider?
        fun provideToothContainer(): ViewGroup?
        fun onReceivedPlayerMismatched()
        fun onReceivedSelfPlayerStatusChanged(selfPlayer: Boolean)
        fun onReceivedRequestPlayCardFailOfPlayerOut(seatIndex: Int)
        fun onReceivedCardPlayedOutOfProcessTime(playedCard: SharkBiteCard)
        fun onReceivedShowHandCardState(isShow: Boolean)
        fun onReceivedSelectedCardChanged(selectedCards: Array<SharkBiteCard>?, isPlayButtonEnable: Boolean)
        fun onReceivedSelectedCardHintStateChanged(show: Boolean)
        fun onReceivedOtherUserBeSnatchingStateChanged(beSnatchingSeatIndex: Int)
        fun onReceivedOtherUserDiagnosingStateChanged(diagnosing: Boolean)
        fun onReceivedTransitionSharkModelInstructions(anchor: View?, sharkModelContainer: ViewGroup?)
        fun onReceivedMaskHolderAutoAttached()
        fun onReceivedViewCreated()
        /**
         * Unlike the subscriber's separate teeth and escape calls, this single call takes a
         * sharkEscaped flag and a model controller in place of a rotation array.
         */
        fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity, lastTooth: Boolean, sharkEscaped: Boolean, sharkModelController: SharkBiteGameSharkModelController)
        fun onReceivedSysSyncData(show: Boolean)
        /**
         * Both seats and the snatched card are required, while the card entity may be null.
         */
        fun onReceivedDiagnosticResult(snatchedSeat: SharkBiteSeatEntity, snatchedCard: SharkBiteCard, beSnatchedSeat: SharkBiteSeatEntity, card: SharkBiteCardEntity?)

        fun onRefreshButtonVisible(show: Boolean, pressTeethNum: Int)

        /**
         * 刷新回合开始
         */
        fun onRefreshRoundStart(isSelfRound: Boolean)
        fun onReceivedRefreshPlayCardState(hasCard: Boolean)
        fun onReceivedRefreshWaitingEscapeState(show: Boolean)
        fun onReceivedSeatMembers(isInSeat: Boolean, seats: Array<SharkBiteSeatEntity>?)
        fun onReceivedCloseGuide()
        /**
         * Takes the same nullable, annotated direction as onGameDirectionChanged, under a
         * different name.
         */
        fun onReceivedDirectionVisible(isTurn: Boolean, @SharkBiteConfig.Direction direction: Int?)
        fun onAvailableOrDangerToothCountChanged(availableNum: Int, dangerNum: Int)

        interface HolderListener {
            // seatEntity may be null while seatIndex is always given, and isLocked travels with
            // the click.
            fun onSeatClick(seatIndex: Int, seatEntity: SharkBiteSeatEntity?, isLocked: Boolean)
        }
    }
}
