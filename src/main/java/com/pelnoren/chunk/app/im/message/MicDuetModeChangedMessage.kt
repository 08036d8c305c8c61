/*
 * Parses the MIC_DUET_MODEL_CHANGE room message, which gives a task id and the new duet mode for
 * that task. It is receive-only: the Builder builds only from stored JSON, and no content is
 * serialized.
 */
package com.pelnoren.chunk.app.im.message

import com.pelnoren.chunk.controller.activity.room.RoomConfig
import org.json.JSONObject

/**
 *  描述：房间中麦位上演唱词合唱模式变化消息。
 */
class MicDuetModeChangedMessage : AbsRoomMessage {

    companion object {

        const val ACTION = "MIC_DUET_MODEL_CHANGE"
    }

    val taskId: String

    @RoomConfig.DuetMode
    val duetMode: Int

    constructor(minIMVersion: Int, json: JSONObject) : super(minIMVersion, json) {

        val contentJson = json.getJSONObject("content")
        // getString throws JSONException when taskId or duetMode is missing, and build does not
        // catch it.
        taskId = contentJson.getString("taskId")
        duetMode = RoomConfig.Duet.parseFromServerValue(contentJson.getString("duetMode"))
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder : AbsRoomMessage.Builder<MicDuetModeChangedMessage, Builder> {

        constructor(minVersion: Int, json: JSONObject) : super(minVersion, json) {
        }

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): MicDuetModeChangedMessage? {
            return jsonObject?.let {
                MicDuetModeChangedMessage(minIMVersion, it)
            }
        }
    }
}
