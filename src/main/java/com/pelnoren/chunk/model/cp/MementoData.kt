/*
 * Fetches a memento's details with a GET to the couple memento info interface, passing mementoId
 * as a parameter. The callback parses the response's "memento" object into MementoDetailInfo. It
 * then forwards success or failure to the optional listener; with a null listener the result is
 * dropped.
 */
package com.pelnoren.chunk.model.cp

import android.app.Activity
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * note: 记忆的网络请求
 */
class MementoData {

    fun requestMementoDetail(activity: Activity, mementoId: String, listener: com.pelnoren.chunk.model.cp.MementoData.IMementoDetailListener?) {
        OwnRequest.OwnRequestBuilder(activity,
                object : OwnRequest.OwnRequestCallback<MementoDetailInfo>() {

                    override fun onRequestSuccess(userEntity: MementoDetailInfo) {
                        listener?.onMementoDetailSuccess(userEntity)

                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        listener?.onMementoDetailFailed(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): MementoDetailInfo? {
                        // A null response object gives null. A missing "memento" key passes null
                        // into MementoDetailInfo, whose own fields then keep their defaults.
                        return if (jsonObject != null) MementoDetailInfo(jsonObject.optJSONObject("memento")) else null
                    }
                })
                .interfaceName("/v2/api/couple/memento/info")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("mementoId", mementoId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * Receives the outcome of requestMementoDetail; errMsg may be null.
     */
    interface IMementoDetailListener {
        fun onMementoDetailSuccess(mementoDetail: MementoDetailInfo)

        fun onMementoDetailFailed(errno: Int, errMsg: String?)
    }

}
