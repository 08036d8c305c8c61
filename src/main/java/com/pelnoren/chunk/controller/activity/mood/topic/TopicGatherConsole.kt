/*
 * Contract that ties together the presenter, the Fragment-based view and the model for the paged
 * topic list. The presenter asks the model for topics with a context and an offset. The model
 * answers through TopicsCallback with a raw MoodTopicGatherEntity and the offset. The view
 * receives a list of MoodHomeTopicsListEntity, and its failure callback takes no offset.
 */
package com.pelnoren.chunk.controller.activity.mood.topic

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity
import com.pelnoren.chunk.model.home.mood.MoodTopicGatherEntity

interface TopicGatherConsole {

    abstract class ITopicGatherPresenter : MVPFrameContract.IPresenter<ITopicGatherView, ITopicGatherModel>() {
        /**
         * An offset of 0, the default, requests the first page.
         */
        abstract fun getTopicsData(currentOffset: Int = 0)
    }

    interface ITopicGatherView : MVPFrameContract.IView<Fragment> {
        fun onRequestTopicsSuccess(topics: List<MoodHomeTopicsListEntity>?, offset: Int)
        fun onRequestTopicsFailed(errno: Int, errMsg: String?)

        fun onReceiveShowLoading(showLoading: Boolean)
        fun showEmptyView()
        fun showFailedView()
    }

    interface ITopicGatherModel : MVPFrameContract.IModel {

        fun requestTopics(context: Context, offset: Int = 0)

        fun setCallback(callback: TopicsCallback)

        interface TopicsCallback {
            fun onRequestTopicsSuccess(topics: MoodTopicGatherEntity?, offset: Int)

            fun onRequestTopicsFailed(errno: Int, errMsg: String?, offset: Int)
        }
    }
}
