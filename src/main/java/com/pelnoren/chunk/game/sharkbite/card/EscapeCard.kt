/*
 * Escape card: a SharkBiteCard with the fixed type "escape" and its own name, colour, description
 * and drawable resources. SharkBiteCard.buildCard creates it from that type string with the
 * caller's id.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class EscapeCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "escape"

    override fun nameRes(): Int = R.string.shark_bite_card_escape

    override fun nameColor(): Int = R.color.color_41c898

    override fun descRes(): Int = R.string.shark_bite_card_escape_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_escape

    /**
     * Not directional. It has a skill animation only, so every attack-related name returns null.
     */
    override fun isDirectionalType(): Boolean = false

    override fun skillAnimationResourceName(): String? = "shark_bite_escape_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = null

    override fun attackSeatSkillAnimationResourceName(): String? = null

    override fun attackSeatIconResourceName(): String? = null

    override fun toString(): String {
        return "逃生: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
