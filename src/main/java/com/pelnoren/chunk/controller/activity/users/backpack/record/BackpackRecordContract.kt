/*
 * Defines the MVP contract for loading backpack records for a given offsetTime. The presenter's
 * requestData asks the model to fetch, the model reports through its DateCallback, and the view
 * gets the list or an error. offsetTime is passed back unchanged with each success.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.record

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.users.backpack.info.BackpackRecordInfo

interface BackpackRecordContract {

    abstract class BackpackRecordIPresenter : MVPFrameContract.IPresenter<BackpackRecordIView, BackpackRecordIModel>() {

        abstract fun requestData(activity:Activity,offsetTime:Long)
    }


    interface BackpackRecordIView : MVPFrameContract.IView<FragmentActivity> {

        fun onSuccess(dataList: ArrayList<BackpackRecordInfo>, offsetTime: Long)

        fun onFailed(error: Int, message: String?)

    }

    interface BackpackRecordIModel : MVPFrameContract.IModel {

        fun request(activity: Activity,offsetTime: Long)


        /**
         * Set this before request, because results are delivered only to this callback.
         */
        fun setCallBack(callback: DateCallback)


        interface DateCallback{
            fun onSuccess(dataList: ArrayList<BackpackRecordInfo>,offsetTime:Long)
            fun onError(error: Int, message: String?)
        }
    }


}
