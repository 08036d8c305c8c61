/*
 * Defines the MVP contract for the family management log. The model runs requestFamilyManageLog
 * and reports back through the IManageLogCallback given to setCallback. The presenter exposes
 * retry and loadMore, and the view receives loading, success, failure and empty states plus lists
 * passed with an isFirst flag.
 */
package com.pelnoren.chunk.controller.activity.family.manage

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.family.manage.ManageLogEntity

interface FamilyManageLogContract {

    /**
     * 视图层接口
     */
    interface IView : MVPFrameContract.IView<Fragment> {

        fun onReceivedFamilyManageLogLoading()

        fun onReceivedFamilyManageLogSuccess()

        fun onReceivedFamilyManageLogFailed(errno: Int, errMsg: String?)

        fun onReceivedFamilyManageLogEmpty()

        fun onReceivedFamilyManageLogData(isFirst: Boolean, list: List<ManageLogEntity>?)
    }


    /**
     * 业务处理层接口
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun retry()

        abstract fun loadMore(offsetTime: Long)


    }

    /**
     * 数据处理层接口
     */
    interface IModel : MVPFrameContract.IModel {

        fun setCallback(mCallback: IManageLogCallback)

        /**
         * offsetTime defaults to 0L here, and implementations inherit that default because Kotlin
         * forbids them from redeclaring it.
         */
        fun requestFamilyManageLog(context: Context?, familyId: String?, target: String?, offsetTime: Long = 0L)

        interface IManageLogCallback {

            fun onRequestFamilyManageLogSuccess(isFirst: Boolean, list: List<ManageLogEntity>?)

            fun onRequestFamilyManageLogFailed(errno: Int, errMsg: String?)
        }
    }
}
