/*
 * Defines the contract between the red envelope list's model, presenter and view. The model
 * fetches a page and reports it to a Subscriber. The presenter implements that Subscriber and
 * turns each result into one of the view's callbacks. A pull flag travels with every request so
 * that its result can either replace or append.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.list

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeListEntity

interface RedEnvelopeListContract {

    interface IModel : MVPFrameContract.IModel {

        fun setCallback(callback: Subscriber)
        /**
         * pull is false for the first page or a retry and true for load-more. The model passes it
         * back unchanged in both Subscriber calls.
         */
        fun onRequestRefreshList(context: Context?, roomId: String, offsetTime: Long, pull: Boolean)
        interface Subscriber {
            fun onRevertRefreshListSuccess(info: ArrayList<RedEnvelopeListEntity>, pull: Boolean)
            fun onRevertRefreshListFail(pull: Boolean)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onRevertRefreshListEmp()
        fun onRevertRefreshListPullEmp()
        fun onRevertRefreshListSuccess(info: ArrayList<RedEnvelopeListEntity>)
        fun onRevertRefreshListFail()
        fun onRevertRefreshListAddSuccess(info: ArrayList<RedEnvelopeListEntity>)
        fun onRefreshComplete()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onRequestRefreshList(offsetTime: Long)
        abstract fun retryListener()
    }
}
