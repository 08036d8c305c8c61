/*
 * Connects the fragment view to the topic model. It asks the model for a page, using the view's
 * activity as the context, and routes the replies back. It shows the spinner only for the first
 * page and uses the offset to choose between the full failure view and a paging failure.
 */
package com.pelnoren.chunk.controller.activity.mood.topic

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.model.home.mood.MoodTopicGatherEntity

class TopicGatherPresenter : TopicGatherConsole.ITopicGatherPresenter(),
    TopicGatherConsole.ITopicGatherModel.TopicsCallback {

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // Must run before any getTopicsData, or the model has no callback and its replies are
        // lost.
        mModel.setCallback(this)
    }

    override fun getTopicsData(currentOffset: Int) {
        mView?.also { view ->
            val activity = view.onProvideViewInstance()?.activity
            // Without an activity, nothing is requested and no spinner is shown.
            if (activity != null) {
                if (currentOffset == 0) {
                    view.onReceiveShowLoading(true)
                }
                mModel.requestTopics(activity, currentOffset)
            }
        }
    }

    override fun onRequestTopicsSuccess(topics: MoodTopicGatherEntity?, offset: Int) {
        mView.onReceiveShowLoading(false)
        mView?.onRequestTopicsSuccess(topics?.topics, offset)
    }

    override fun onRequestTopicsFailed(errno: Int, errMsg: String?, offset: Int) {
        mView.onReceiveShowLoading(false)
        // A first-page failure replaces the screen with the failed view, while later pages keep
        // the list and go to the view's onRequestTopicsFailed.
        if (offset == 0) {
            mView.showFailedView()
        } else {
            mView?.onRequestTopicsFailed(errno, errMsg)
        }
    }
}
