/*
 * Swap card: a SharkBiteCard with the fixed type "swap" and its own name, description and
 * drawable. It shares its colour with SnatchCard. SharkBiteCard.buildCard creates it for "swap",
 * keeping the given id.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class SwapCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "swap"

    override fun nameRes(): Int = R.string.shark_bite_card_swap

    override fun nameColor(): Int = R.color.color_ee706f

    override fun descRes(): Int = R.string.shark_bite_card_swap_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_exchange

    /**
     * Directional, yet every animation name other than the skill one, and the icon, is null.
     */
    override fun isDirectionalType(): Boolean = true

    override fun skillAnimationResourceName(): String? = "shark_bite_swap_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = null

    override fun attackSeatSkillAnimationResourceName(): String? = null

    override fun attackSeatIconResourceName(): String? = null

    override fun toString(): String {
        return "交换卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
