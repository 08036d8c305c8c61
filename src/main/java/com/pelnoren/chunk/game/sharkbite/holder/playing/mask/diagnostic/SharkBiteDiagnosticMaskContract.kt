/*
 * Declares the contract between the shark-bite diagnostic mask's model, view and presenter. The
 * model pushes game events to a single DiagnosticSubscriber and hands back a Subscription that
 * ends them. The presenter, built on the shared MVP base, translates those events into the view
 * callbacks below and receives the user's diagnostic click.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.diagnostic

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams

interface SharkBiteDiagnosticMaskContract{

    interface IModel : MVPFrameContract.IModel{

        fun init()

        fun release()

        /**
         * positions is sent on as a single string, so the caller must join the chosen tooth
         * positions into it before calling.
         */
        fun requestDiagnosticTooth(context : Context,roomId : String?, positions : String) : Unit

        /**
         * In the shown model only one subscriber is held at a time, so a second call replaces the
         * first.
         */
        fun subscribe(subscriber : DiagnosticSubscriber) : Subscription

        interface DiagnosticSubscriber{
            /**
             * The argument may be null when no result has been stored yet.
             */
            fun onReceivedTeethResult(toothResultParam : SettlementProcessParams.DiagnosticResultParam?)

            fun onReceivedSharkTeeth(availableToothCount : Int,dangerToothCount : Int)

            fun onReceivedInitSharkTeeth(availableToothCount : Int, dangerToothCount: Int)

            fun onReceivedDetachHolder()

            fun onReceivedPrepareDiagnosticCountDown(remainTime : Long,maxTime : Long)

            fun onReceivedResultCountDown(remainTime : Long)

            fun onReceivedPreRotateShark(sharkRotation : FloatArray?)
        }

    }

    interface IView : MVPFrameContract.IView<BaseHolder>{
        /**
         * Counts are passed raw, so the view decides how pressed, required and available teeth
         * relate.
         */
        fun onReceivedRefreshSelectTeethNum(pressedNum : Int,needPressTeethNum : Int,availableToothCount : Int)

        fun onReceivedDiagnosticResult(resultParam: SettlementProcessParams.DiagnosticResultParam)

        fun onReceivedInitData(needPressTeethNum : Int)

        fun onReceivedPrepareDiagnosticCountDownChanged(remainSeconds : Long,maxSeconds : Long)

        fun onReceivedResultDiagnosticCountDownChanged(remainTime: Long)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>(){

        abstract fun onDiagnosticClick()

    }

}
