/*
 * Fetches the guess-draw home data with a GET request and forwards the parsed result or the error
 * to the registered callback. setGuessDrawHomeDataCallback has to be called before
 * onProvideGuessDrawHomeData; if no callback is set, both outcomes are dropped by the null-safe
 * calls. onParseData turns the response JSON into a GuessDrawHomeEntity before onRequestSuccess
 * receives it.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.home

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.GuessDrawHomeEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class GuessDrawHomeModel : GuessDrawHomeContract.IModel {

    /**
     * Holds a single listener, so a later registration replaces the earlier one.
     */
    private var callback: GuessDrawHomeContract.IModel.IGuessDrawHomeDataCallback? = null

    override fun setGuessDrawHomeDataCallback(callback: GuessDrawHomeContract.IModel.IGuessDrawHomeDataCallback) {
        this.callback = callback
    }

    override fun onProvideGuessDrawHomeData(context: Context) {
        // Sent with no loading indicator, and the playMode parameter carries the GuessDraw mode's
        // type value.
        OwnRequest.OwnRequestBuilder(
            context,
            object : OwnRequest.OwnRequestCallback<GuessDrawHomeEntity>() {

                override fun onRequestSuccess(entity: GuessDrawHomeEntity) {
                    callback?.onReceivedGuessDrawHomeDataSuccess(entity)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    callback?.onReceivedGuessDrawHomeDataFail(errno, errMsg)
                }

                // Builds the entity straight from the response JSON; onRequestSuccess gets the
                // object returned here.
                override fun onParseData(jsonObject: JSONObject): GuessDrawHomeEntity {
                    return GuessDrawHomeEntity(jsonObject)
                }
            }).interfaceName("/v3/api/drawguess/home")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param(
                "playMode",
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type
            )
            .buildOwn().enqueue()
    }
}
