/*
 * Fetches a topic's resource lists with one GET request to /v2/api/topic/resources, passing
 * topicId as a parameter and showing no loading indicator. The response JSON becomes a
 * MoodTopicListEntity, and success or failure goes to the callback that setCallback stored last.
 */
package com.pelnoren.chunk.controller.activity.mood.topic.dialog

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.home.mood.MoodTopicListEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class TopicSongModel : TopicSongConsole.IModel {
    /**
     * Null until setCallback is called; responses that arrive while it is null are dropped without
     * notice.
     */
    var mCallBack: TopicSongConsole.IModel.TopicDetailCallback? = null
    override fun setCallback(callback: TopicSongConsole.IModel.TopicDetailCallback) {
        mCallBack = callback
    }

    override fun requestTopicSongList(context: Context, topicId: String) {
        OwnRequest.OwnRequestBuilder(context, object :
                OwnRequest.OwnRequestCallback<MoodTopicListEntity>() {
            override fun onRequestSuccess(t: MoodTopicListEntity) {
                mCallBack?.onRequestTopicSongListSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestTopicSongListFailed(errno, errMsg)
            }

            // Builds the entity directly from the response object, which is typed as nullable.
            override fun onParseData(jsonObject: JSONObject?): MoodTopicListEntity {
                return MoodTopicListEntity(jsonObject)
            }

        })
                .interfaceName("/v2/api/topic/resources")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("topicId", topicId)
                .buildOwn()
                .enqueue()
    }
}
