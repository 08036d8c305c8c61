/*
 * Turns a room JSON object into read-only room fields. The constructor runs initSelf, and
 * trtcAppId and trtcUserSig are stored as passed. Nested objects become child entities, and each
 * one is kept only when its own assertSelfNonNull passes, so a malformed child becomes null. The
 * two-entry "members" array is split into anchor and deputy by isMainMic. assertSelfNonNull then
 * decides whether the room as a whole can be used, based on the room id, play mode, beat and both
 * members.
 */
package com.pelnoren.chunk.model.flashroom

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.config.FlashDuetConfigEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomRecommendReasonEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 房间信息
 */
class FlashDuetRoomEntity(json: JSONObject?, val trtcAppId: Int, val trtcUserSig: String?) : IEntity {
    var roomId: String? = null
        private set
    var config: FlashDuetConfigEntity? = null
        private set
    var destroyTime = 0L
        private set
    var destroyReason: String? = null
        private set
    var notice: String? = null
        private set
    var playMode: FlashDuetRoomConfig.PlayMode? = null
        private set
    var audioTaskId = 0
        private set
    var beat: FlashDuetAccompanyEntity? = null
        private set
    var anchor: FlashDuetRoomUserEntity? = null
        private set
    var deputy: FlashDuetRoomUserEntity? = null
        private set
    var recommendReason: FlashDuetRoomRecommendReasonEntity? = null
        private set
    var residueRunAwayNum = 0
        private set

    init {
        initSelf(json)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            val configJson = jsonObject.optJSONObject("config")
            // A missing "config" key still builds a child from null JSON, and that child is then
            // checked like any other.
            FlashDuetConfigEntity(configJson).apply {
                config = if (assertSelfNonNull()) this else null
            }
            roomId = jsonObject.optString("roomId")
            destroyTime = jsonObject.optLong("destroyTime", 0L)
            // A missing key gives an empty string here, while a null JSON object leaves
            // destroyReason null.
            destroyReason = jsonObject.optString("destroyReason", "")
            notice = jsonObject.optString("notice")
            playMode = FlashDuetRoomConfig.PlayMode.parse(jsonObject.optString("playMode"))
            audioTaskId = jsonObject.optInt("audioTaskId")
            beat = FlashDuetAccompanyEntity(jsonObject.optJSONObject("beat")).run { if (assertSelfNonNull()) this else null }
            // Both members are cleared first, so if initSelf runs again on JSON without a valid
            // member pair, the old members are not kept and assertSelfNonNull then fails.
            anchor = null
            deputy = null
            jsonObject.optJSONArray("members")?.run {
                // Only a list of exactly two is read, and any other length leaves both null. For
                // example, [{main mic}, {not main}] sets anchor to the first and deputy to the
                // second. If both are main mic, the second replaces the first as anchor and deputy
                // stays null.
                if (length() == 2) {
                    for (index in 0 until 2) {
                        val memberJson = optJSONObject(index)
                        FlashDuetRoomUserEntity(memberJson).apply {
                            if (assertSelfNonNull()) {
                                if (isMainMic) {
                                    anchor = this
                                } else {
                                    deputy = this
                                }
                            }
                        }
                    }
                }
            }
            recommendReason = FlashDuetRoomRecommendReasonEntity(jsonObject.optJSONObject("recommendReason")).run { if (assertSelfNonNull()) this else null }
            residueRunAwayNum = jsonObject.optInt("residueRunAwayNum")
        } else {
            roomId = null
            config = null
            destroyTime = 0L
            destroyReason = null
            notice = null
            playMode = null
            audioTaskId = 0
            beat = null
            anchor = null
            deputy = null
            recommendReason = null
            residueRunAwayNum = 0
        }
    }

    /**
     * Returns true only when roomId is non-empty, playMode exists and is available, and anchor,
     * deputy and beat are all set. The config and recommendReason fields are not checked.
     */
    override fun assertSelfNonNull(): Boolean = !roomId.isNullOrEmpty() && playMode?.isAvailable == true && anchor != null && deputy != null && beat != null
}
