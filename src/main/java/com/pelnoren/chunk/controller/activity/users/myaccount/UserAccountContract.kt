/*
 * Declares the account screen's view, model and presenter roles: the view receives balances,
 * launch parameters and a show-account signal, and the presenter can open the consumed-record
 * page.
 */
package com.pelnoren.chunk.controller.activity.users.myaccount

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

/**
 * 个人信息(账户中心)
 */

interface UserAccountContract {

    interface IView : MVPFrameContract.IView<FragmentActivity>{

        fun onReceivedUserKBeanNumAndGoldCoinNum(kBeanNum: Long, goldCoinNum: Long)

        fun onReceivedInitialParams(sourceRoomId: String?, sourceRoomType: String?, initialPagePosition: Int, backpackType: String?)

        fun onReceivedShowAccount()

    }

    interface IModel : MVPFrameContract.IModel{

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>(){

        abstract fun openConsumedRecordPage()
    }
}
