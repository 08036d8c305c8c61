/*
 * Declares the presenter, view and model roles for the family application list screen, plus the
 * two callback types the model reports through. Presenter methods take no Context while the
 * matching model methods do, so the presenter has to supply one. Model results return to the
 * presenter through IFamilyApplyList or IFamilyApplyRequestCallback and reach the screen through
 * the IView onReceived methods.
 */
package com.pelnoren.chunk.controller.activity.family.apply

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.family.apply.FamilyApplyUserEntity

class FamilyApplyListContract {
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestFamilyApplyList()

        /**
         * All ids travel as one string rather than a list, and the model sends that string to the
         * server as given.
         */
        abstract fun onIgnoreAllClick(applyIds: String)

        abstract fun onIgnoreClick(applyId: Long)

        abstract fun onAgreeClick(applyId: Long)
    }
    interface IView: MVPFrameContract.IView<FragmentActivity> {

        fun onReceivedApplyListSuccess(applyList: List<FamilyApplyUserEntity>?)

        fun onReceivedApplyListFail()

        fun onReceivedRemoveApply(applyId: Long)
    }
    interface IModel: MVPFrameContract.IModel {

        fun changeFamilyId(familyId: Int)

        fun requestFamilyApplyList(context: Context, callback: IFamilyApplyList)

        fun onIgnoreAllClick(context: Context, ignoreIds: String, callback: IFamilyApplyRequestCallback)

        fun onIgnoreClick(context: Context, ignoreIds: Long, callback: IFamilyApplyRequestCallback)

        fun onAgreeClick(context: Context, applyId: Long, callback: IFamilyApplyRequestCallback)

        interface IFamilyApplyList {

            fun onRequestStart()

            // The model callback gets a non-null list by type, while the view's
            // onReceivedApplyListSuccess also accepts null.
            fun onRequestSuccess(applyList: List<FamilyApplyUserEntity>)

            fun onRequestFail(errno: Int, errMsg: String?)
        }

        interface IFamilyApplyRequestCallback {

            fun onRequestSuccess()

            fun onRequestFail(errno: Int, errMsg: String?)
        }
    }
}
