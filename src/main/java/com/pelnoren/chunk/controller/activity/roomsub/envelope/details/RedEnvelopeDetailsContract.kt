/*
 * Defines the three roles of the details screen. The presenter calls IModel.onRequestDetails, the
 * model reports to its Subscriber (the presenter), and the presenter forwards the result to IView.
 * The pull flag passes along this whole path unchanged: false for a first load and true for a
 * further page.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.details

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeDetailsEntity

interface RedEnvelopeDetailsContract {

    interface IView : MVPFrameContract.IView<FragmentActivity>{

        fun onRevertDetailsFail(pull:Boolean)

        fun onRevertDetailsHead(info: RedEnvelopeDetailsEntity)

        fun onRevertDetailsAdd(info: RedEnvelopeDetailsEntity)

        fun showLoading()
    }
    /**
     * <pre>
     * <p>
     * M层主要负责业务逻辑，例如网络请求服务器返回数据
     * <p>
     * </pre>
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * Must be set before onRequestDetails, because the model drops every result while no
         * callback is set.
         */
        fun setCallback(callback: Subscriber)

        fun onRequestDetails(context: Context?, id:Long, offset:Int, pull:Boolean)

        interface Subscriber{

            fun onRevertDetailsSuccess(info: RedEnvelopeDetailsEntity, pull:Boolean)

            fun onRevertDetailsFail(pull:Boolean)
        }
    }

    /**
     * <pre>
     * <p>
     * P层主要负责逻辑业务上的一些操作，例如网络请求触发
     * <p>
     * </pre>
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<RedEnvelopeDetailsContract.IView, RedEnvelopeDetailsContract.IModel>(){
        abstract fun loadData()

        abstract fun onRequestRefreshList(offsetTime:Int)
    }
}
