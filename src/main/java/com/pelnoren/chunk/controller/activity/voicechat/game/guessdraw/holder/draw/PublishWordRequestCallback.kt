/*
 * Tells the listener of success when a publish-word request succeeds or fails with code 443179;
 * any other failure is dropped without telling the listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.network.OwnRequest

import org.json.JSONObject

class PublishWordRequestCallback(private val listener: GuessDrawAreaContract.IModel.IPublishWordListener?) : OwnRequest.JsonCallback() {

    override fun onRequestSuccess(jsonObject: JSONObject) {
        listener?.onRequestSuccess()
    }

    override fun onRequestFailed(errno: Int, errmsg: String?) {
        if (errno == 443179) {
            listener?.onRequestSuccess()
        }
    }
}
