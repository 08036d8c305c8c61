/*
 * Parses a singer duel status JSON object into a style with its update time and a list of off-seat
 * players. Later calls to updateStyle replace the style only when their time is newer. initSelf
 * runs from the constructor and resets every field, so a null object leaves time 0 and no style or
 * players.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import org.json.JSONObject

class SingerDuelStatusEntity(json: JSONObject?) : IEntity {

    private var _styleUpdateTime: Long = 0
    val styleUpdateTime
        get() = _styleUpdateTime

    private var _style: SingerDuelStyleEntity? = null
    val style
        get() = _style

    /**
     * Null rather than empty when no valid off-seat player was parsed.
     */
    private var _runawayPlayers: Array<SingerDuelOffSeatUsers>? = null
    val runawayPlayers
        get() = _runawayPlayers

    init {
        initSelf(json)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            _styleUpdateTime = jsonObject.optLong("styleUpdateTime", 0)
            // Built even when the key is absent, and kept only if its own assertSelfNonNull
            // passes.
            val style = SingerDuelStyleEntity(jsonObject.optJSONObject("style"))
            if (style.assertSelfNonNull()) {
                _style = style
            } else {
                _style = null
            }
            _runawayPlayers = null
            val playersArr = jsonObject.optJSONArray("offSeatPlayers")
            // Entries failing assertSelfNonNull are dropped; if none remain, _runawayPlayers stays
            // null.
            if (playersArr != null && playersArr.length() > 0) {
                val runawayList = java.util.ArrayList<SingerDuelOffSeatUsers>()
                for (index in 0 until playersArr.length()) {
                    val runaway = SingerDuelOffSeatUsers(playersArr.optJSONObject(index))
                    if (runaway.assertSelfNonNull()) {
                        runawayList.add(runaway)
                    }
                }
                if (runawayList.size > 0) {
                    _runawayPlayers = runawayList.toTypedArray()
                }
            }
        } else {
            _styleUpdateTime = 0
            _style = null
            _runawayPlayers = null
        }
    }

    /**
     * Valid only when a style is present and itself valid; the players and the time don't count.
     */
    override fun assertSelfNonNull(): Boolean {
        return _style?.assertSelfNonNull() ?: false
    }

    /**
     * Accepts only strictly newer times: with 100 stored, an update at 100 is ignored and one at
     * 101 replaces the style. Unlike initSelf, this does not check the style with
     * assertSelfNonNull.
     */
    fun updateStyle(updateTime: Long, style: SingerDuelStyleEntity) {
        if (_styleUpdateTime < updateTime) {
            _styleUpdateTime = updateTime
            _style = style
        }
    }


}
