/*
 * Parses the full game snapshot in order: scalar fields first, then the nested teeth, last-card
 * and round objects, then the player list. Each nested part is delegated to its own entity's
 * constructor. Nested objects absent from the JSON end up null, and null input clears every field.
 * Validity depends only on playId, direction and msgSeq, never on the nested parts.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteGameBaseEntity() : IEntity, Cloneable {

    /**
     * 当前玩法id
     */
    var playId: String? = null
        private set
    /**
     * 当前操作消息的序列号
     */
    var msgSeq: Int = 0
        private set
    /**
     * 顺逆时针方向
     */
    var direction: Int = 0
        private set
    /**
     * 牙齿信息
     */
    var teeth: SharkBiteTeethEntity? = null
        private set
    /**
     * 上一张卡牌出牌信息
     */
    var latestCard: SharkBiteLatestCardEntity? = null
        private set
    /**
     * 当前轮次信息
     */
    var round: SharkBiteRoundEntity? = null
        private set
    /**
     * 当前牌局所有用户信息
     */
    var players: Array<SharkBiteGameUserEntity>? = null
        private set

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.playId = jsonObject.optString("playId")
            this.msgSeq = jsonObject.optInt("msgSeq")
            this.direction = jsonObject.optInt("direction")
            // 牙齿信息
            jsonObject.optJSONObject("teeth").let {
                // Built only when the key holds an object; otherwise the field becomes null, which
                // drops any earlier value on a re-parse.
                this.teeth = if (it != null) SharkBiteTeethEntity(it) else null
            }
            // 上一张卡牌出牌信息
            jsonObject.optJSONObject("latestCard").let {
                this.latestCard = if (it != null) SharkBiteLatestCardEntity(it) else null
            }
            // 当前轮次信息
            jsonObject.optJSONObject("round").let {
                this.round = if (it != null) SharkBiteRoundEntity(it) else null
            }
            // 所有用户信息
            this.players = jsonObject.optJSONArray("players").let { jsonArray ->
                return@let if (jsonArray != null && jsonArray.length() > 0) {
                    // Reached only for a non-empty array, so a missing or empty array gives null
                    // rather than an empty array.
                    val list = ArrayList<SharkBiteGameUserEntity>()
                    val size = jsonArray.length()
                    // Every element goes through SharkBiteGameUserEntity. A non-object element
                    // yields an entity with null userId instead of being skipped, so the result
                    // keeps the JSON array's length.
                    repeat(size) { index ->
                        list.add(SharkBiteGameUserEntity(jsonArray.optJSONObject(index)))
                    }
                    return@let list.toTypedArray()
                } else {
                    return@let null
                }
            }
        } else {
            this.playId = null
            this.msgSeq = 0
            this.direction = 0
            this.teeth = null
            this.latestCard = null
            this.round = null
            this.players = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Requires a non-empty playId and a positive direction and msgSeq. For example, a missing
        // direction reads 0 and fails.
        return !this.playId.isNullOrEmpty() && this.direction > 0 && this.msgSeq > 0
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
