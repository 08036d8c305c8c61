/*
 * Defines the MVP contract for the red envelope entry page. The view shows either the loaded
 * configuration or a failure. The presenter handles retry, opening a red envelope type and opening
 * the record list. The model runs the configuration request and reports its outcome through a
 * Subscriber registered with setCallback.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.guide

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity

interface RedEnvelopePageContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun revertGetConfigurationFailed()

        fun setDescribe(info: RedEnvelopeConfigEntity)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun retryListener()
        /**
         * redEnvelope is the type chosen on the page: 1, 2 or 3.
         */
        abstract fun openRedEnvelope(redEnvelope: Int)

        abstract fun openList()

    }

    interface IModel : MVPFrameContract.IModel {
        interface Subscriber {
            fun revertGetConfigurationSuccess(info: RedEnvelopeConfigEntity)

            fun revertGetConfigurationFailed(errno: Int, errMsg: String?)
        }

        /**
         * Must be called before onRequestGetConfiguration, because the model forwards results only
         * to a registered callback.
         */
        fun setCallback(callback: Subscriber)

        fun onRequestGetConfiguration(activity: Activity,mRoomId:String?)
    }
}
