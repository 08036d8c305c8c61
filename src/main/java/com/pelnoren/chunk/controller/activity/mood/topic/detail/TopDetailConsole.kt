/*
 * Defines the contract for the topic detail screen. The presenter owns the page fragments and the
 * retry, create-record, song-dialog and banner actions. The model fetches a topic detail and
 * reports back through TopicDetailCallback. The view renders the success, failure, loading and
 * network-error states.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.mood.MoodTopicDetailEntity

/**
 * @Description: 心情记录 话题 标签详情
 */
interface TopDetailConsole {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract val fragments:List<Fragment>
        abstract fun retry()
        abstract fun openCreateMoodRecord()
        abstract fun openTopicSongDialog()
        abstract fun initBannerView()
    }

    interface IModel : MVPFrameContract.IModel {
        fun requestTopicDetail(context: Context, topicId: String)

        /**
         * The model delivers both outcomes of requestTopicDetail here, and the success entity may
         * be null.
         */
        interface TopicDetailCallback {
            fun onRequestTopicDetailSuccess(topics: MoodTopicDetailEntity?)

            fun onRequestTopicDetailFailed(errno: Int, errMsg: String?)
        }

        /**
         * Register this before calling requestTopicDetail, because TopicDetailModel forwards
         * results only to a callback that is already set.
         */
        fun setCallback(callback: TopicDetailCallback)
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onRequestTopicsSuccess(topics: MoodTopicDetailEntity?)
        fun onRequestTopicsFailed(errno: Int, errMsg: String?, topicTitle: String)
        fun showLoadingUI()
        fun showNetErrorUI()
        fun dismissVideoGiftAnimateDialog()
        fun onPauseGift()
        fun onResumeGift()
        fun getViewPager2(): ViewPager2?
        fun showBanner(topicId: String, topicTitle: String)
    }
}
