/*
 * Reads integers under the keys "50", "100" and "520" from JSON, with 0 for a null object or a
 * missing key.
 */
package com.pelnoren.chunk.model.user.level.newlevel

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class LevelBombBatterEntity(jsonObject: JSONObject?) : IEntity {

    var level50: Int? = 0
    var level100: Int? = 0
    var level520: Int? = 0

    init {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone();
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            level50 = optInt("50")
            level100 = optInt("100")
            level520 = optInt("520")
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // This is false only when level520 is set but level50 or level100 is null, which optInt
        // never produces.
        return !((level50 == null || level100 == null) && level520 != null)

    }
}
