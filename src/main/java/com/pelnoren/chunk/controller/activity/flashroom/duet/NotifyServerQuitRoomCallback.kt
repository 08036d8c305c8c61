/*
 * Handles the server's reply to a quit-room request. A successful reply reaches callback either as
 * a result carrying anchor and deputy or as null. The one recognized error code is routed to
 * model._roomInformationSubscriber.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

import org.json.JSONObject

class NotifyServerQuitRoomCallback(
        private val anchor: BaseUserEntity?,
        private val deputy: BaseUserEntity?,
        private val callback: FlashDuetRoomContract.IModel.QuitRoomCallback?,
        private val model: FlashDuetRoomModel
) : OwnRequest.OwnRequestCallback<FlashDuetResultEntity>() {

    override fun onRequestSuccess(result: FlashDuetResultEntity) {
        // The result is passed on only when singBeats is non-empty and both users are known.
        // Otherwise callback still gets onQuitRoomSucceed, with null, so callers must treat null
        // as success without a result.
        if (!result.singBeats.isNullOrEmpty() && anchor != null && deputy != null) {
            result.setAnchorAndDeputy(anchor, deputy)
            callback?.onQuitRoomSucceed(result)
        } else {
            callback?.onQuitRoomSucceed(null)
        }
    }

    /**
     * Any other errno goes unhandled here, and callback hears nothing on failure.
     */
    override fun onRequestFailed(errno: Int, errMsg: String?) {
        // Server reports that the room no longer exists
        if (errno == 460090) {
            model._roomInformationSubscriber?.onRoomNotExists()
        }
    }

    /**
     * jsonObject may be null; it is handed to the entity constructor as is.
     */
    override fun onParseData(jsonObject: JSONObject?): FlashDuetResultEntity {
        return FlashDuetResultEntity(jsonObject)
    }

}
