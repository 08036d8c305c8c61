/*
 * Fetches one page of a room's red envelope records with a GET request and hands the parsed list
 * to the registered Subscriber, tagged with the caller's pull flag. Results reach the presenter
 * only through the callback field. setCallback must therefore be called before
 * onRequestRefreshList, or any response is dropped. Parsing turns each element of the response's
 * "redpackets" array into an entity, kept in response order.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.list

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeListEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 抢红包交互类
 */
class RedEnvelopeListModel : RedEnvelopeListContract.IModel {
    private var callback: RedEnvelopeListContract.IModel.Subscriber? = null

    override fun setCallback(callback: RedEnvelopeListContract.IModel.Subscriber) {
        this.callback = callback
    }

    override fun onRequestRefreshList(context: Context?, roomId: String, offsetTime: Long, pull: Boolean) {
        // Without a context no request is sent and no Subscriber method is called. The view then
        // never learns that the load ended.
        if (context == null) {
            return
        }
        val param = HashMap<String, String>()
        param["roomId"] = roomId
        // offsetTime is sent as a decimal string; for example, the first page's 0L becomes "0".
        param["offsetTime"] = offsetTime.toString()

        OwnRequest.OwnRequestBuilder<ArrayList<RedEnvelopeListEntity>>(
                context,
                object : OwnRequest.OwnRequestCallback<ArrayList<RedEnvelopeListEntity>>() {
                    override fun onRequestSuccess(info: ArrayList<RedEnvelopeListEntity>) {
                        callback?.onRevertRefreshListSuccess(info, pull)
                    }

                    // The error code and message are ignored. Only the pull flag is passed on, so
                    // the presenter knows which kind of load failed.
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback?.onRevertRefreshListFail(pull)
                    }

                    override fun onParseData(jsonObject: JSONObject?): ArrayList<RedEnvelopeListEntity>? {
                        // A null body parses to null rather than to an empty list.
                        if (jsonObject == null) {
                            return null
                        }

                        val result = ArrayList<RedEnvelopeListEntity>()

                        val redpacketsArray = jsonObject.optJSONArray("redpackets")
                        // A missing or empty "redpackets" array gives an empty list, which the
                        // presenter treats as no data. For example, three elements give three
                        // entities in the same order.
                        if (redpacketsArray != null && redpacketsArray.length() != 0) {
                            val length = redpacketsArray.length()
                            for (i in 0 until length) {
                                val item = redpacketsArray.optJSONObject(i)
                                val onePreferenceEntity = RedEnvelopeListEntity()
                                onePreferenceEntity.initSelf(item)
                                result.add(onePreferenceEntity)
                            }
                        }
                        return result
                    }
                })
                .interfaceName("/v2/api/room/record/redpackets")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(true)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }
}
