/*
 * Defines the view, model and presenter contract for the flash duet history screen. The model
 * returns results through the Callback passed to setCallback rather than as return values. The
 * view gets loading, empty, fail, set, add, remove and attention events to update the screen.
 */
package com.pelnoren.chunk.controller.activity.flashroom.history

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.flashroom.FlashDuetHistoryEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

interface FlashDuetHistoryContract {

    interface IView: MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedLoading()
        fun onReceivedEmpty()
        fun onReceivedFail()
        fun onReceivedSetData(data: List<FlashDuetHistoryEntity>?, footerTip: String?)
        fun onReceivedAddData(data: List<FlashDuetHistoryEntity>?)
        fun onReceivedRemove(recordId: Int)
        fun onReceivedAttention(userId: Int)
    }

    interface IModel: MVPFrameContract.IModel{
        fun request(context: Context?, lastRecordId: Int)
        fun removeHistory(context: Context?, lastRecordId: Int)
        fun addAttention(context: Context?, userEntity: BaseUserEntity)
        fun setCallback(mCallback:Callback)

        interface Callback{
            // isRefresh marks whether the data belongs to a refreshed list or to an added page.
            fun onReceivedDataSuccess(data: List<FlashDuetHistoryEntity>?, footerTip: String?, isRefresh: Boolean)
            fun onReceivedDataFailed()
            fun onReceivedRemoveSuccess(recordId: Int)
            fun onReceivedRemoveFailed()
            fun onReceivedAttentionSuccess(userId: Int)
            fun onReceivedAttentionFailed()
        }
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<FlashDuetHistoryContract.IView, FlashDuetHistoryContract.IModel>(){
        abstract fun onMoreClick(recordId: Int)
        abstract fun addAttention(userEntity: BaseUserEntity)
        /**
         * Defaults to 0. The activity uses the default for refresh and retry, and passes the
         * adapter's last record id for load-more.
         */
        abstract fun request(lastRecordId: Int = 0)

    }
}
