/*
 * Reverse card: a SharkBiteCard with the fixed type "reverse" and its own name, description and
 * drawable. It shares its colour resource with SkipCard and TrapCard. SharkBiteCard.buildCard
 * creates it from "reverse".
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class ReverseCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "reverse"

    override fun nameRes(): Int = R.string.shark_bite_card_reverse

    override fun nameColor(): Int = R.color.color_f2a859

    override fun descRes(): Int = R.string.shark_bite_card_reverse_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_turn

    /**
     * Not directional. The skill animation is its only animation name, and the others return null.
     */
    override fun isDirectionalType(): Boolean = false

    override fun skillAnimationResourceName(): String? = "shark_bite_reverse_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = null

    override fun attackSeatSkillAnimationResourceName(): String? = null

    override fun attackSeatIconResourceName(): String? = null

    override fun toString(): String {
        return "转向卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
