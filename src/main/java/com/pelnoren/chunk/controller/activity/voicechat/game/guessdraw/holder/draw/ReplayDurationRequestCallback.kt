/*
 * When the request succeeds, posts a localized tip string to the room as a group chat message;
 * failures are ignored.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.party.R

import org.json.JSONObject

class ReplayDurationRequestCallback(private val context: Context,
                                    private val guessDrawAreaModel: GuessDrawAreaModel,
                                    private val roomId: String?) : OwnRequest.JsonCallback() {

    /**
     * Overrides the success variant that carries serverTime, so the message is stamped with the
     * time sent back with the reply.
     */
    override fun onRequestSuccess(jsonObject: JSONObject, serverTime: Long) {
        val broadcast = context.getString(R.string.voice_cha_guess_draw_review_click_tip)
        guessDrawAreaModel.mVoiceChatRoomConsole.message().sendGroupChatMessage(roomId, broadcast, null, serverTime)
    }

    override fun onRequestFailed(errno: Int, errmsg: String?) {

    }
}
