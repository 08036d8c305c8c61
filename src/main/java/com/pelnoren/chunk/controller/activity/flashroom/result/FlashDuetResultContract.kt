/*
 * Defines the MVP contract for the flash duet result screen and has no behavior of its own. The
 * presenter drives loading and following. The view is told the load state, the result with two
 * users, the follow state and a back countdown. The model reports follow outcomes through Callback
 * and countdown ticks through CountDownCallback, and both must be registered before results can be
 * delivered.
 */
package com.pelnoren.chunk.controller.activity.flashroom.result

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface FlashDuetResultContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun request()

        abstract fun addAttention()

        abstract fun openFlashCarouselMiddle()
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceiveLoading()

        fun onReceiveSuccess()

        fun onReceiveEmpty()

        fun onReceivedFailed()

        fun onReceivedSetData(data: FlashDuetResultEntity?, anchor: BaseUserEntity?, deputy: BaseUserEntity?)

        fun onReceivedAttentionHide()
        fun onReceivedAttentionSuccess()
        fun onReceivedNeedAttentionSuccess(isMan: Boolean)
        fun onReceivedBackCountdown(time: Int)
    }

    interface IModel : MVPFrameContract.IModel {
        interface Callback {
            fun onReceivedAttentionSuccess(userId: Int)
            fun onReceivedAttentionFailed()
        }

        fun setCallback(mCallback: Callback)

        fun notifyTime(destroyTime: Long)

        fun startCountDown()

        fun releaseCountDown()

        fun addAttention(context: Context?, userEntity: BaseUserEntity)

        fun subscribeCountDownCallback(s: CountDownCallback)

        interface CountDownCallback {
            fun onTimeEnd()
            // In FlashDuetResultModel, timeLeft is whole seconds rounded up, so 1200 ms left
            // arrives as 2.
            fun onTimeClick(timeLeft: Int)
        }
    }
}
