/*
 * Skip card: a SharkBiteCard with the fixed type "skip" and its own name, description and drawable
 * resources. SharkBiteCard.buildCard creates it from "skip", keeping the id it is given.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class SkipCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "skip"

    override fun nameRes(): Int = R.string.shark_bite_card_skip

    override fun nameColor(): Int = R.color.color_f2a859

    override fun descRes(): Int = R.string.shark_bite_card_skip_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_jump_over

    /**
     * Not directional, and only the skill animation is named.
     */
    override fun isDirectionalType(): Boolean = false

    override fun skillAnimationResourceName(): String? = "shark_bite_skip_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = null

    override fun attackSeatSkillAnimationResourceName(): String? = null

    override fun attackSeatIconResourceName(): String? = null

    override fun toString(): String {
        return "跳过: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
