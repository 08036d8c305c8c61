/*
 * Fetches a topic's detail from the server and relays the outcome to a registered callback.
 * requestTopicDetail sends a GET request with the topic id, parses the JSON into a
 * MoodTopicDetailEntity and forwards either success or failure. setCallback must be called first,
 * because results that arrive with no callback set are dropped.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.detail

import android.content.Context
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.MoodTopicDetailEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class TopicDetailModel : TopDetailConsole.IModel {

    /**
     * Stays null until setCallback is called. Each response reads it only when it arrives, so a
     * registration made after the request is sent still receives the result.
     */
    var mCallBack: TopDetailConsole.IModel.TopicDetailCallback? = null
    override fun requestTopicDetail(context: Context, topicId: String) {
        OwnRequest.OwnRequestBuilder(context,
            object : OwnRequest.OwnRequestCallback<MoodTopicDetailEntity>() {
                override fun onRequestSuccess(t: MoodTopicDetailEntity) {
                    mCallBack?.onRequestTopicDetailSuccess(t)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mCallBack?.onRequestTopicDetailFailed(errno, errMsg)
                }

                override fun onParseData(jsonObject: JSONObject?): MoodTopicDetailEntity {
                    // Parsing is left to the entity's JSON constructor, which receives the object
                    // even when it is null.
                    return MoodTopicDetailEntity(jsonObject)
                }
            }
        ).interfaceName("/v2/api/topic")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .filterErrorCode(ErrorCodeConfig.TOPIC_DETAIL_ERROR)
            .param("topicId", topicId)

            .buildOwn().enqueue()
    }

    override fun setCallback(callback: TopDetailConsole.IModel.TopicDetailCallback) {
        mCallBack = callback
    }
}
