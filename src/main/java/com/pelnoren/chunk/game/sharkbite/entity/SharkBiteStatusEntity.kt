/*
 * Parses a shark-bite status snapshot from JSON: the off-seat players, the resource preparation
 * update time and preparing users, and an optional 16-value model matrix. The constructor runs
 * initSelf, which writes every field. A null object, or a missing section, therefore yields null
 * arrays and a zero time.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONArray
import org.json.JSONObject

class SharkBiteStatusEntity(jsonObject: JSONObject?) : IEntity {
    var offSeatPlayers: Array<SharkBiteOffSeatUsers>? = null
        private set
    var updateTime: Long = 0
        private set
    var preparingUsers: IntArray? = null
        private set
    var modelMatrix: FloatArray? = null
        private set

    init {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }


    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            val offSeats = jsonObject.optJSONArray("offSeatPlayers")
            val len = offSeats?.length() ?: 0
            // An empty or missing array is stored as null, never as an empty array. Entries that
            // are not objects reach SharkBiteOffSeatUsers as null.
            offSeatPlayers = if (len > 0) Array(len) { SharkBiteOffSeatUsers(offSeats?.optJSONObject(it)) } else null

            val resourcePrepareStatus = jsonObject.optJSONObject("resourcePrepareStatus")
            if (resourcePrepareStatus != null) {
                updateTime = resourcePrepareStatus.optLong("updateTime")
                val prepareUsers = resourcePrepareStatus.optJSONArray("preparingUsers")
                val len2 = prepareUsers?.length() ?: 0
                // Non-int entries become 0 through optInt's default.
                preparingUsers = if (len2 > 0) IntArray(len2) { prepareUsers?.optInt(it) ?: 0 } else null
            } else {
                updateTime = 0
                preparingUsers = null
            }
            // The matrix is read as text and parsed again. JSON null or an empty string gives an
            // empty array, while non-empty text that is not a JSON array makes the JSONArray
            // constructor throw.
            val modelMatrixJson = if (jsonObject.isNull("modelMatrix") || jsonObject.optString("modelMatrix").isEmpty()) JSONArray() else JSONArray(jsonObject.optString("modelMatrix", "[]"))
            // Only exactly 16 entries are kept, so 9 entries give null. Non-numeric entries become
            // 0f.
            modelMatrix = if (modelMatrixJson.length() == 16) FloatArray(16) { modelMatrixJson.optDouble(it, 0.0).toFloat() } else null
        } ?: kotlin.run {
            offSeatPlayers = null
            updateTime = 0
            preparingUsers = null
            modelMatrix = null
        }
    }

    /**
     * Read-only aliases for updateTime and preparingUsers.
     */
    val resourcePrepareStatusUpdateTime: Long
        get() = updateTime
    val resourcePrepareStatusPreparingUsers: IntArray?
        get() = preparingUsers
}
