/*
 * Reads a card placed on the field together with its position. The nested card record is first
 * parsed as SharkBiteCardEntity and then handed to SharkBiteCard.buildCard.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteDiagnosticEntity(jsonObject: JSONObject?) : IEntity, Cloneable {

    /**
     * 卡牌
     */
    var card: SharkBiteCard? = null
        private set
    /**
     * 卡牌所在位置
     */
    var position: Int = 0
        private set

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.position = jsonObject.optInt("position")
            // Cleared first, so a re-parse whose card record fails its check does not keep the
            // previous card.
            this.card = null
            SharkBiteCardEntity(jsonObject.optJSONObject("card")).let { cardEntity ->
                if (cardEntity.assertSelfNonNull()) {
                    // The non-null assertion on cardType rests on the assertSelfNonNull check just
                    // above.
                    this.card = SharkBiteCard.buildCard(cardEntity.cardId, cardEntity.cardType!!)
                }
            }
        } else {
            this.position = 0
            this.card = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Position must be positive; a missing key reads 0 and fails.
        return this.position > 0
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
