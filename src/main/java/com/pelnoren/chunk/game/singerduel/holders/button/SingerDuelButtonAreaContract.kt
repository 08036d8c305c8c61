/*
 * Declares the MVP contract for the singer-duel button area. IModel sends card requests (play,
 * skip, shuffle, not shuffle, discard) and posts delayed tasks. It also pushes game-process
 * refreshes to a GameProcessSubscriber. IPresenter is typed on IView and IModel and handles main
 * and sub button clicks. IView receives button state, availability, hint and countdown callbacks,
 * and each button is described by a ButtonAction bound to a presenter.
 */
package com.pelnoren.chunk.game.singerduel.holders.button

import android.content.Context

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

import java.lang.ref.WeakReference

import org.json.JSONArray

interface SingerDuelButtonAreaContract {

    /**
     * RUNTIME retention keeps this annotation visible through reflection; its companion supplies
     * the Int values NONE = 0 and SHOW = 1.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ButtonState {
        companion object {
            const val NONE = 0
            const val SHOW = 1
        }
    }

    interface IView : MVPFrameContract.IView<BaseHolder> {
        /**
         * Either action may be null, so the view must cope with a missing main or sub action.
         */
        fun onReceivedButtonStateChanged(buttonState: Int, mainButtonAction: ButtonAction<*>?, subButtonAction: ButtonAction<*>?)

        fun onReceivedButtonAvailableState(mainButtonAction: ButtonAction<*>?, subButtonAction: ButtonAction<*>?)

        fun onReceivedMainButtonHintStateChanged(isHintState: Boolean)

        /**
         * Takes the same progress and max pair that
         * GameProcessSubscriber.onRefreshButtonTimeCountdown carries.
         */
        fun onReceivedButtonTimeCountdown(progress: Long, max: Long)

        fun onReceivedStopSingHintStateChanged(inHintStopSingState: Boolean)

        fun onReceivedSubButtonGuidePlayingStateChanged(isPlaying: Boolean, hasStarted: Boolean)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onMainButtonClicked()

        abstract fun onSubButtonClicked()
    }

    interface IModel : MVPFrameContract.IModel {
        fun init(console: VoiceChatRoomConsole)

        fun release()

        /**
         * cardId and targetSeatNo are nullable, and callback defaults to null, so a caller may
         * omit it.
         */
        fun requestPlayCard(context: Context, cardId: Int?, targetSeatNo: Int?, callback: ISimpleRequestCallback? = null)

        fun requestSkipPlayCard(context: Context, callback: ISimpleRequestCallback? = null)

        /**
         * Card ids travel as a JSONArray, the same shape requestDiscard takes.
         */
        fun requestShuffleCard(context: Context, cardIds: JSONArray, callback: ISimpleRequestCallback? = null)

        fun requestNotShuffleCard(context: Context, callback: ISimpleRequestCallback? = null)

        fun requestDiscard(context: Context, cardIds: JSONArray, callback: ISimpleRequestCallback? = null)

        /**
         * The runnable is nullable here, while requestRemoveDelayTask requires a non-null one.
         */
        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)

        fun requestRemoveDelayTask(runnable: Runnable)

        fun subscribeGameProcess(subscriber: GameProcessSubscriber): Subscription

        interface ISimpleRequestCallback {
            /**
             * A successful request may report a null pipelineId.
             */
            fun onRequestSuccess(pipelineId: Int?)
            fun onRequestFailed(errno: Int, errMsg: String?)
        }

        interface GameProcessSubscriber {
            /**
             * Delivers a full snapshot, including countdown progress and max, whereas
             * onRefreshButtonTimeCountdown carries only the countdown.
             */
            fun onRefreshButtonState(gameProcessParams: SingerDuelGameProcessParams?,
                                     cardSettlementProcessParams: SingerDuelCardSettlementProcessParams?,
                                     isSelfInSeat: Boolean, isSelfEliminated: Boolean, selfSeat: SingerDuelSeatEntity?, selectedCards: Array<SingerDuelCard>?,
                                     selectedSeat: SingerDuelSeatEntity?,
                                     progress: Long, max: Long
            )

            fun onRefreshButtonTimeCountdown(progress: Long, max: Long)

            fun onSingingCardSettlementProcessFinished(gameProcessParams: SingerDuelGameProcessParams?, cardSettlementProcessParams: SingerDuelCardSettlementProcessParams?, isSelfInSeat: Boolean, isSelfEliminated: Boolean, selfSeat: SingerDuelSeatEntity?)
        }
    }

    /**
     * Holds the presenter weakly; actions do nothing once the presenter is gone.
     */
    abstract class ButtonAction<P : IPresenter>(presenter: P) {

        /**
         * Because the reference is weak, an action kept by the view does not by itself keep the
         * presenter reachable.
         */
        private val _presenterRef: WeakReference<P> = WeakReference(presenter)

        fun run() {
            _presenterRef.get()?.let { onRun(it) }
        }

        /**
         * Returns false once the presenter has been collected; otherwise it delegates to the
         * protected overload with the live presenter.
         */
        fun isAvailable(): Boolean {
            return _presenterRef.get()?.let { isAvailable(it) } ?: false
        }

        abstract fun textRes(): Int

        abstract fun imgResName(): String?

        abstract fun isTextType(): Boolean

        /**
         * Subclasses always receive a non-null presenter, since run checks the reference first.
         */
        protected abstract fun onRun(presenter: P)

        protected abstract fun isAvailable(presenter: P): Boolean

        /**
         * Defaults to false, so only subclasses that override this ever report a hint state.
         */
        open fun isButtonInHintState(): Boolean {
            return false
        }
    }
}
