/*
 * Sets out the contract for the topic song sheet. The view forwards user actions to the presenter.
 * The model fetches a topic's lists and reports back through TopicDetailCallback. The view
 * receives loading, result and type updates. The model's callback always carries a non-null
 * MoodTopicListEntity, while the view's success method also accepts null.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.dialog

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity
import com.pelnoren.chunk.model.home.mood.MoodTopicListEntity
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity

interface TopicSongConsole {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun retry()
        abstract fun onSearchAccompany()
        /**
         * Both open methods accept a null item.
         */
        abstract fun openRecordActivity(data:MoodRelatedAccompanyWithFeedTypesEntity?)
        abstract fun openSayRecordActivity(data: MoodScriptDetailEntity?)
    }
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun showLoadingUI()
        fun showNetErrorUI()
        fun onRequestTopicsSuccess(data:MoodTopicListEntity?)
        fun onRequestTopicsFailed(errno: Int, errMsg: String?)
        /**
         * 切换话题类型
         */
        fun showTopicType(type:Int)
    }
    interface IModel : MVPFrameContract.IModel {
        /**
         * The model holds one callback, so setCallback must come before requestTopicSongList for
         * results to arrive.
         */
        fun setCallback(callback:TopicDetailCallback)
        fun requestTopicSongList(context: Context, topicId: String)
        interface TopicDetailCallback {
            fun onRequestTopicSongListSuccess(data: MoodTopicListEntity)
            fun onRequestTopicSongListFailed(errno: Int, errMsg: String?)
        }
    }
}
