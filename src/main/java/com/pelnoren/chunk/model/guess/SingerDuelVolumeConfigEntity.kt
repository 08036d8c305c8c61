/*
 * Holds four volume-acceptance integers read from JSON when the object is constructed. Each is -1
 * when its key is missing or no JSON is given. assertSelfNonNull is true only when all four are
 * zero or more, and SingerDuelConfigEntity uses that result to decide whether to keep this object.
 */
package com.pelnoren.chunk.model.guess

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class SingerDuelVolumeConfigEntity(jsonObject: JSONObject?): IEntity {
    var acceptTeam: Int = -1
        private set
    var acceptOtherTeam: Int = -1
        private set
    var acceptSinger: Int = -1
        private set
    var acceptOtherSinger: Int = -1
        private set

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject != null){
            // A missing or non-numeric value becomes -1, which makes assertSelfNonNull fail.
            acceptTeam = jsonObject.optInt("acceptTeam", -1)
            acceptOtherTeam = jsonObject.optInt("acceptOtherTeam", -1)
            acceptSinger = jsonObject.optInt("acceptSinger", -1)
            acceptOtherSinger = jsonObject.optInt("acceptOtherSinger", -1)
        } else{
            acceptTeam = -1
            acceptOtherTeam = -1
            acceptSinger = -1
            acceptOtherSinger = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return acceptTeam >= 0 && acceptOtherTeam >= 0 && acceptSinger >= 0 && acceptOtherSinger >= 0
    }
}
