/*
 * Fetches one page of guess history from a GET endpoint and parses it into a user entity plus an
 * optional list of plays. A null playStartTime asks for the first page and reports
 * onRequestSuccess. A non-null one is sent as a parameter and reports onRequestMoreSuccess with
 * the list only. Results go to the callback stored by subscribeRequestCallback, so that must be
 * called first. The request is built with HTTP_LOADING_NONE.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.history

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.guess.history.GuessHistoryEntity
import com.pelnoren.chunk.model.guess.history.GuessUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class MyGuessHistoryModel : MyGuessHistoryContract.IModel
{
    // Null until subscribeRequestCallback runs; until then every result is dropped by the safe
    // calls.
    private var requestCallback:MyGuessHistoryContract.IModel.IGuessHistoryCallback? = null

/*用以处理与 Model 相关的逻辑*/
    override fun requestRecord(context: Context, playStartTime: Long?) {
        OwnRequest.OwnRequestBuilder(context,object :OwnRequest.OwnRequestCallback<Pair<GuessUserEntity,ArrayList<GuessHistoryEntity>?>>(){
            override fun onParseData(jsonObject: JSONObject?): Pair<GuessUserEntity,ArrayList<GuessHistoryEntity>?>? {
                // A null body returns null without building any entity.
                if (jsonObject == null) return null
                val jsonArrayPlays = jsonObject.optJSONArray("plays")
                val count = jsonArrayPlays?.length() ?: 0
                // An absent or empty plays array gives a null list, not an empty one. A length of
                // 3 fills indexes 0 to 2 in response order.
                val dataList: ArrayList<GuessHistoryEntity>? = if (count > 0) ArrayList(count) else null
                dataList?.let {
                    for (index in 0 until count){
                        // A missing element gives a null playObject, which is passed to
                        // GuessHistoryEntity as it is.
                        val playObject = jsonArrayPlays?.optJSONObject(index)
                        it.add(index,GuessHistoryEntity(playObject))
                    }
                }
                // The user entity is built from the whole response object, even for later pages
                // that use only the list.
                return Pair(GuessUserEntity(jsonObject),dataList)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestCallback?.onRequestFail(errno,errMsg,playStartTime)
            }

            override fun onRequestSuccess(t: Pair<GuessUserEntity,ArrayList<GuessHistoryEntity>?>) {
                // The branch depends on the captured cursor, not on the response.
                if (playStartTime == null){
                    requestCallback?.onRequestSuccess(t.first,t.second)
                }else{
                    requestCallback?.onRequestMoreSuccess(t.second)
                }
            }
        }).interfaceName("/v3/api/guess/user/plays")
                .httpMethodEnum(HttpMethodEnum.GET)
                .apply {
                    if (playStartTime != null){
                        // The cursor is sent as its decimal string, so 42 becomes "42".
                        param("playStartTime",playStartTime.toString())
                    }
                }
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    override fun subscribeRequestCallback(requestCallback: MyGuessHistoryContract.IModel.IGuessHistoryCallback) {
        this.requestCallback = requestCallback
    }
}
