/*
 * Declares the three MVP roles of the recharge screen: a presenter base class, the view callbacks
 * the activity implements, and a model that holds the recharge type and loads the list. The model
 * reports back through IRequestListListener. Its coin-success, ticket-success and failure
 * callbacks match the view's three list callbacks one for one.
 */
package com.pelnoren.chunk.controller.activity.claw.charge

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.claw.CraneMachinePhysicalBondEntry
import com.pelnoren.chunk.model.claw.CraneMachineStorageEntry

interface ClawDollRechargeContract {

    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>(){
        /**
         * This can be null; in that case the activity falls back to COIN for its adapter.
         */
        abstract fun provideRechargeType(): ClawDollRechargeModel.RechargeType?
        abstract fun requestListData()
    }

    interface IView: MVPFrameContract.IView<FragmentActivity>{
        fun onReceivedUserAccountChange(number: Long)
        fun onReceivedUserGoldChange()
        fun onReceivedTitle(titleString: String, rechargeRes: Int)
        fun onReceivedRequestCoinSuccess(list: MutableList<CraneMachineStorageEntry>)
        fun onReceivedRequestTicketSuccess(list: MutableList<CraneMachinePhysicalBondEntry>)
        fun onReceivedRequestFail(errno: Int, errMsg: String?)
    }

    interface IModel: MVPFrameContract.IModel{
        /**
         * Stores the type that requestDataList later dispatches on.
         */
        fun onChangeRechargeType(rechargeType: ClawDollRechargeModel.RechargeType)
        fun provideRechargeType(): ClawDollRechargeModel.RechargeType?
        fun requestDataList(context: Context, requestListener: IRequestListListener?)
        interface IRequestListListener {
            fun onRequestCoinSuccess(list: MutableList<CraneMachineStorageEntry>)
            fun onRequestTicketSuccess(list: MutableList<CraneMachinePhysicalBondEntry>)
            fun onRequestFail(errno: Int, errMsg: String?)
        }
    }
}
