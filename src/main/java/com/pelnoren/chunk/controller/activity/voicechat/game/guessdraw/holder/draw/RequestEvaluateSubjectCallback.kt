/*
 * Turns the result of a subject evaluation request into a boolean for the listener. It passes true
 * on success and false on any failure, each after the base callback's own handler runs.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.network.OwnRequest

import org.json.JSONObject

class RequestEvaluateSubjectCallback(private val callback: GuessDrawAreaContract.IModel.IRequestEvaluateSubjectListener) : OwnRequest.JsonCallback() {
    override fun onRequestSuccess(jsonObject: JSONObject) {
        super.onRequestSuccess(jsonObject)
        callback.onRequestResult(true)
    }

    override fun onRequestFailed(errno: Int, errmsg: String?) {
        super.onRequestFailed(errno, errmsg)
        callback.onRequestResult(false)
    }
}
