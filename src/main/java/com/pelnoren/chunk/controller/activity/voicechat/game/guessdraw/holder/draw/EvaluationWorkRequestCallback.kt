/*
 * Handles the reply to a like or egg request on the work at one seat. On success it first reports
 * the seat to the caller, then sends a room message for the like or the egg. That message carries
 * the room, play, seat, current round index, family id, server time and a new user entity.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig

import org.json.JSONObject

class EvaluationWorkRequestCallback(private val callback: GuessDrawAreaContract.IModel.IRequestEvaluationWorkCallback?,
                                    private val seatNo: Int?,
                                    private val isLike: Boolean,
                                    private val guessDrawAreaModel: GuessDrawAreaModel,
                                    private val roomId: String?,
                                    private val playId: String?) : OwnRequest.JsonCallback() {
    override fun onRequestSuccess(jsonObject: JSONObject) {
        super.onRequestSuccess(jsonObject)
        callback?.onRequestSuccess(seatNo!!)
        val userConfig = BaseUserConfig.ins()
        // Users with no family send family id 0.
        val familyId = userConfig.userFamily?.familyId ?: 0
        val currentDateTime = VoiceChatRoomConfig.provideServerTimeMillis()
        if (isLike) {
            guessDrawAreaModel.mVoiceChatRoomConsole.message().sendWorkLikeMessage(roomId, playId, seatNo!!, guessDrawAreaModel.provideCurrentRoundIndex(), familyId, currentDateTime, userConfig.newUserEntity())
        } else {
            guessDrawAreaModel.mVoiceChatRoomConsole.message().sendWorkEggMessage(roomId, playId, seatNo!!, guessDrawAreaModel.provideCurrentRoundIndex(), familyId, currentDateTime, userConfig.newUserEntity())
        }
    }

    override fun onRequestFailed(errno: Int, errmsg: String?) {
        super.onRequestFailed(errno, errmsg)
        // This one failure code is reported to the caller as a success for the seat, but no like
        // or egg message is sent; every other failure reaches only the base handler.
        if (errno == 443177) {
            callback?.onRequestSuccess(seatNo!!)
        }
    }
}
