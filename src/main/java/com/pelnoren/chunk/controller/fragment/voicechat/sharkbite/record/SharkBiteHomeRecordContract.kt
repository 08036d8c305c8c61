/*
 * Defines the MVP contract for a paged list of shark bite records: the view shows first-page and
 * load more results or failures, the model sends record requests and reports them to one
 * subscriber, and the presenter sits between them. The model's request takes an offset time, so
 * one request serves both a fresh load and loading more, and its failure callback hands that
 * offset back so the receiver can tell which request failed.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.record

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBiteCounterEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteHomePageRecordsResponse
import com.pelnoren.chunk.model.voicechat.sharkbite.record.SharkBiteRecordEntity

import java.util.ArrayList

interface SharkBiteHomeRecordContract {

    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * Counter and records may both be null; the fragment replaces its shown list with whatever
         * arrives here.
         */
        fun onReceivedRequestRecordsSucceed(counter: SharkBiteCounterEntity?, records: ArrayList<SharkBiteRecordEntity>?)
        fun onReceivedRequestRecordsFailed()
        fun onReceivedLoadMoreRecordsSucceed(records: ArrayList<SharkBiteRecordEntity>?)
        fun onReceivedLoadMoreRecordsFailed()

    }

    interface IModel : MVPFrameContract.IModel {

        fun subscribeRequest(s: RequestSubscriber?): Subscription
        fun requestRecords(c: Context, offsetTime: Long)

        interface RequestSubscriber {
            fun onRequestRecordSucceed(response: SharkBiteHomePageRecordsResponse)
            fun onRequestRecordFailed(offsetTime: Long, errno: Int, errMsg: String?)
        }

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun refreshRecords()
        abstract fun loadMoreRecords(offsetTime: Long)

        abstract fun processRecordClicked(record: SharkBiteRecordEntity)
        abstract fun processUserClicked(userId: Int, user: BaseUserEntity?)
        abstract fun processSelfAvatarClicked()
    }

}
