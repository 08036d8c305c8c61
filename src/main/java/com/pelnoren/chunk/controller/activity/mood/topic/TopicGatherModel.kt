/*
 * Sends a GET for one page of topics at a given offset without showing a loading indicator. It
 * parses the JSON reply into a MoodTopicGatherEntity and hands success or failure to the callback
 * set through setCallback. The offset travels with each result so the receiver can tell a first
 * page from a later one.
 */
package com.pelnoren.chunk.controller.activity.mood.topic

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.MoodTopicGatherEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class TopicGatherModel : TopicGatherConsole.ITopicGatherModel {

    /**
     * Stays null until setCallback runs, and results that arrive before then are dropped by the
     * safe calls.
     */
    var mCallBack: TopicGatherConsole.ITopicGatherModel.TopicsCallback? = null

    override fun setCallback(callback: TopicGatherConsole.ITopicGatherModel.TopicsCallback) {
        mCallBack = callback
    }

    /**
     * The callback object captures offset, so each reply carries the offset of its own request
     * even when several requests overlap.
     */
    override fun requestTopics(context: Context, offset: Int) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<MoodTopicGatherEntity>() {
            override fun onRequestSuccess(t: MoodTopicGatherEntity) {
                mCallBack?.onRequestTopicsSuccess(t, offset)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestTopicsFailed(errno, errMsg, offset)
            }

            override fun onParseData(jsonObject: JSONObject): MoodTopicGatherEntity {
                return MoodTopicGatherEntity(jsonObject)
            }
        }).interfaceName("/v2/api/topics").httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("offset", offset.toString())
            .buildOwn().enqueue()
    }
}
