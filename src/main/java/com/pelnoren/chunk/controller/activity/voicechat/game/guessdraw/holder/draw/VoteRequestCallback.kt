/*
 * Turns the result of a vote request into a boolean for the listener: true on success, false on
 * any failure. The base callback handlers are not called.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.network.OwnRequest

import org.json.JSONObject

class VoteRequestCallback(private val listener: GuessDrawAreaContract.IModel.IRequestVoteListener)
    : OwnRequest.JsonCallback() {

    override fun onRequestSuccess(jsonObject: JSONObject) {
        listener.onRequestResult(true)
    }

    override fun onRequestFailed(errno: Int, errmsg: String?) {
        listener.onRequestResult(false)
    }
}
