/*
 * Parses a team and a count from JSON; null input resets both, and missing keys give an empty team
 * key and a count of -1.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessSongContinuousEntity(json: JSONObject?): IEntity {

    var team: VoiceChatRoomConfig.GuessSong.Team? = null; private set
    var num: Int = -1; private set

    init {
        initSelf(json)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject != null){
            team = VoiceChatRoomConfig.GuessSong.Team.look(jsonObject.optString("team", ""))
            num = jsonObject.optInt("num", -1)
        }else{
            team = null
            num = -1
        }
    }

    /**
     * Valid only with a resolved team and a count of at least 1, so the -1 default and 0 both
     * fail.
     */
    override fun assertSelfNonNull(): Boolean {
        return team != null && num > 0
    }
}
