/*
 * Holds one player's end-of-game result: user info, pendant, run-away flag, medal and nested play
 * statistics. Each nested object is parsed by its own entity's constructor. Unlike the other
 * entities here, every field has a public setter. Validity rests only on the user object being
 * present.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteGameOverUserEntity() : IEntity, Cloneable {

    /**
     * 用户信息
     */
    var user: BaseUserEntity? = null
    /**
     * 挂件信息
     */
    var pendant: String? = null
    /**
     * 是否逃跑
     * 0.未逃跑 1.为逃跑
     */
    var isRunAway: Int = 0
    /**
     * 勋章信息
     */
    var medal: SimpleMedalWallEntity? = null
    /**
     * 牌局数据
     */
    var playData: SharkBiteGameUserPlayDataEntity? = null

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // user, medal and playData are each built only when their key holds an object, and are
            // null otherwise.
            this.user = jsonObject.optJSONObject("user").let {
                return@let if (it != null) BaseUserEntity(it) else null
            }
            this.pendant = jsonObject.optString("pendant")
            // Read from the key spelled "isRunaway"; an absent key gives 0.
            this.isRunAway = jsonObject.optInt("isRunaway")
            this.medal = jsonObject.optJSONObject("medal").let {
                return@let if (it != null) SimpleMedalWallEntity(it) else null
            }
            this.playData = jsonObject.optJSONObject("playData").let {
                return@let if (it != null) SharkBiteGameUserPlayDataEntity(it) else null
            }
        } else {
            // Null input clears the object and string fields.
            this.user = null
            this.pendant = null
            this.medal = null
            this.playData = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Valid as soon as a user object was present in the JSON.
        return this.user != null
    }

    /**
     * Only the value 1 counts; any other number reads as not run away.
     */
    fun hasRunAway(): Boolean = this.isRunAway == 1

    public override fun clone(): Any = super<IEntity>.clone()
}
