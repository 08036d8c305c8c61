/*
 * Parses one seated player's live state: id, seat, status flags, hand, cards on the field and
 * per-player counters. The hand is kept twice. cardEntity holds every raw record, while cards
 * holds only those SharkBiteCard.buildCard turned into a card, so the two arrays can differ in
 * length and index. Missing or empty arrays become null, and counters absent from the JSON read
 * -1.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteGameUserEntity() : IEntity, Cloneable {

    /**
     * 用户id
     */
    var userId: Int? = null
        private set
    /**
     * 座位号
     */
    var seatIndex: Int = -1
        private set
    /**
     * 是否出局
     * 1. 为出局 0.未出局
     */
    var isOuted: Int = 0
        private set
    /**
     * 是否逃跑
     * 1.为逃跑 0.未逃跑
     */
    var isRunAway: Int = 0
        private set
    /**
     * 字段标识自己是否已经被施加可能即死的诅咒
     * 0 没有，1 有
     */
    var isCursed: Int = 0
        private set
    /**
     * 卡牌信息
     */
    var cards: Array<SharkBiteCard>? = null
        private set
    /**
     * 场上卡牌信息
     */
    var diagnostics: Array<SharkBiteDiagnosticEntity>? = null
        private set
    /**
     * 该玩家所在轮次
     * 无则为 -1
     */
    var roundNum: Int = -1
        private set
    /**
     * 牙齿数量
     * 无则为 -1
     */
    var toothNum: Int = -1
        private set
    /**
     * 卡牌数量
     * 无则为 -1
     */
    var playedCardNum: Int = -1
        private set

    /**
     * Raw card records, one per element of the JSON "cards" array, including those that produced
     * no SharkBiteCard.
     */
    var cardEntity: Array<SharkBiteCardEntity>? = null
        private set

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // optInt returns 0 for a missing key, so userId is non-null whenever a JSON object is
            // given.
            this.userId = jsonObject.optInt("userId")
            // JSON seat numbers start at 1. seatNo 3 becomes seatIndex 2, and a missing seatNo
            // becomes -1.
            this.seatIndex = jsonObject.optInt("seatNo") - 1
            this.isOuted = jsonObject.optInt("isOuted")
            this.isRunAway = jsonObject.optInt("isRunAway")
            this.isCursed = jsonObject.optInt("isCursed")
            jsonObject.optJSONArray("cards").let { jsonArray ->
                if (jsonArray != null && jsonArray.length() > 0) {
                    val list = ArrayList<SharkBiteCard>()
                    val list2 = ArrayList<SharkBiteCardEntity>()
                    val size = jsonArray.length()
                    repeat(size) { index ->
                        val buff = SharkBiteCardEntity(jsonArray.optJSONObject(index))
                        list2.add(buff)
                        // A missing type is replaced by "unknown" before building. A null result
                        // is left out of cards, but its raw entry stays in cardEntity.
                        SharkBiteCard.buildCard(buff.cardId, buff.cardType ?: "unknown")?.let {
                            list.add(it)
                        }
                    }
                    this.cards = list.toTypedArray()
                    this.cardEntity = list2.toTypedArray()
                } else {
                    this.cards = null
                    this.cardEntity = null
                }
            }
            // Null when the array is missing or empty. A non-object element still produces an
            // entity, with position 0.
            jsonObject.optJSONArray("diagnostic").let { jsonArray ->
                return@let if (jsonArray != null && jsonArray.length() > 0) {
                    val list = ArrayList<SharkBiteDiagnosticEntity>()
                    val size = jsonArray.length()
                    repeat(size) { index ->
                        list.add(SharkBiteDiagnosticEntity(jsonArray.optJSONObject(index)))
                    }
                    return@let list.toTypedArray()
                } else {
                    return@let null
                }
            }.let {
                this.diagnostics = it
            }
            // The explicit -1 fallback marks a counter as absent, which keeps it distinct from a
            // real 0.
            this.roundNum = jsonObject.optInt("roundNum", -1)
            this.toothNum = jsonObject.optInt("toothNum", -1)
            this.playedCardNum = jsonObject.optInt("playedCardNum", -1)
        } else {
            this.userId = null
            this.seatIndex = -1
            this.isOuted = 0
            this.isRunAway = 0
            this.isCursed = 0
            this.cards = null
            this.diagnostics = null
            this.roundNum = -1
            this.toothNum = -1
            this.playedCardNum = -1
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Since userId is set whenever JSON is present, this fails only for an object built from
        // null input.
        return this.userId != null
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
