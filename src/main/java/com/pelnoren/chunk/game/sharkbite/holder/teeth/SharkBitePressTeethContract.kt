/*
 * Defines the contract for the teeth-pressing step. The model reports events to a
 * PressTeethSubscriber, and the view exposes a parallel set of callbacks. The presenter's abstract
 * methods carry user actions and animation progress back the other way. The two callback sets are
 * not one-to-one: shark rotation arrays never reach the view, and the view's select-count and
 * self-press callbacks have no same-named subscriber method.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import android.content.Context

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity

interface SharkBitePressTeethContract {

    interface IModel : MVPFrameContract.IModel {
        /**
         * Returns a Subscription object for this subscriber.
         */
        fun subscribe(subscriber: PressTeethSubscriber): Subscription
        fun init(isSelfPress: Boolean)
        fun playEscapeCard(context: Context?, roomId: String?)
        fun requestPressTeeth(context: Context?, roomId: String?, positions: String?)
        /**
         * Post and cancel both take a Runnable, so a caller has to keep the instance it posted in
         * order to pass it to cancel.
         */
        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)
        fun requestCancelDelayTask(runnable: Runnable?)
        fun release()

        interface PressTeethSubscriber {
            fun onPressTeethSuccess()
            fun onPressTeethFail(errno: Int, errMsg: String?)
            fun onReceivedCountDownProgress(progress: Long, max: Long)
            fun onReceivedPlayEscapedCard(sharkBiteCard: SharkBiteCard)
            fun onReceivedEscapeCountDown(remindMill: Long)
            fun onReceivedSysPressTeeth()
            fun onReceivedPressTeethNum(teethNum: Int, guidePosition: Int, sharkRotation: FloatArray?, diagnostic: Array<SharkBiteDiagnosticEntity>?)
            // Escape results and ordinary teeth results share one entity type and differ only in
            // which callback delivers them.
            fun onReceivedEscapeResult(extractToothResult: SharkBiteTeethResultEntity, sharkRotation: FloatArray?)
            fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity, sharkRotation: FloatArray?)
            fun onReceivedPreRotateShark(sharkRotation: FloatArray?)
            fun onReceivedFinish()
            fun onReceivedSharkTeeth(availableToothCount: Int, dangerToothCount: Int)
            fun onReceivedSharkBitten()
        }
    }


    /**
     * The view's escape-result callback drops the rotation array and adds a hasEscape flag
     * instead.
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {
        fun onReceivedSharkTeeth(availableToothCount: Int, dangerToothCount: Int)
        fun onReceivedPlayEscapedCard(sharkBiteCard: SharkBiteCard)
        fun onReceivedEscapeCountDown(mills: Long)
        fun onReceivedCountDownProgress(progress: Long, total: Long)
        fun onReceivedSysPressTeeth()
        fun onReceivedRefreshSelectTeethNum(current: Int, total: Int, diagnosticCardArray: Array<SharkBiteDiagnosticEntity>?, isPressTeeth: Boolean)
        fun onReceivedSelfPressTeeth(pressTeethNum: Int, showGuideByServer: Boolean)
        fun onReceivedEscapeResult(extractToothResult: SharkBiteTeethResultEntity, hasEscape: Boolean)
        fun onReceivedTeethResult(extractToothResult: SharkBiteTeethResultEntity)
        fun onReceivedSharkBitten()
    }


    /**
     * An abstract class rather than an interface because its base, MVPFrameContract.IPresenter, is
     * a class constructed with no arguments.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun playEscapeCard()
        abstract fun pressTeethSure()
        abstract fun cancelPressTeeth()
        /**
         * Called by TeethResultAnimatorCallback and PlayEscapedCardAnimationListener when an
         * animation ends or is skipped. Each call therefore has to advance to the next pending
         * result.
         */
        abstract fun runNextTeethResult()
        abstract fun processToothFlashStateChanged(flash: Boolean)
    }

}
