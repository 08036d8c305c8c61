/*
 * Declares the MVP roles for the mood collection screen. The presenter owns the adapter and starts
 * loading and deleting. The view receives loading, success, empty and failure outcomes. The model
 * performs the requests and answers through two callback interfaces that are registered together
 * with setCallBack.
 */
package com.pelnoren.chunk.controller.activity.users.moodcollection

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

class UserMoodCollectionContract : MVPFrameContract {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * The offset defaults to 0 when omitted.
         */
        abstract fun getCollectMoodData(offset:Int = 0)

        abstract val adapter: UserMoodCollectionAdapter

        /**
         * The vararg ids arrive as Array<out String?>, the exact type moodDelCollect takes, so
         * they can be passed on unchanged.
         */
        abstract fun deleteMoodCollect(vararg ids: String?)
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * 展示加载进度
         */
        fun onReceivedLoadingStatus(showLoading: Boolean)

        fun moodDataFiled(errno: Int, msg: String)

        fun moodDataEmpty()

        fun moodDataSuccess(collectedNum:Int, arrayListSize: Int)

        fun mCancelMoodDataSuccess(collectedNum: Int)

        fun mCancelMoodDataFailed(errno: Int, msg: String)
    }

    interface IModel : MVPFrameContract.IModel {
        fun requestData(offset:Int = 0)

        fun setCallBack(
            callBack: UserWorksCollectionCallBack,
            moodListener: IMoodCancelCollectListener
        )

        fun moodDelCollect(ids: Array<out String?>)

        interface UserWorksCollectionCallBack {
            fun onMoodCollectSuccess(collectedNum:Int,arrayList: ArrayList<UserMoodCollectEntity>)

            fun onMoodCollectFiled(errno: Int, msg: String)
        }

        interface IMoodCancelCollectListener {
            fun onCancelMoodCollectSuccess(collectedNum: Int)
            fun onCancelMoodCollectFiled(error: Int, msg: String)
        }
    }
}
