/*
 * Never card: a SharkBiteCard with the fixed type "never". It shares its drawable and skill
 * animation with FakeSharkToothCard, and its colour with EscapeCard. SharkBiteCard.buildCard
 * creates it for "never" with the caller's id.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class NeverCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "never"

    override fun nameRes(): Int = R.string.shark_bite_card_never

    override fun nameColor(): Int = R.color.color_41c898

    override fun descRes(): Int = R.string.shark_bite_card_never_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_prohibit

    /**
     * Not directional. Besides the skill animation it sets only a be-attacked animation, and the
     * attack-seat animation and icon stay null.
     */
    override fun isDirectionalType(): Boolean = false

    override fun skillAnimationResourceName(): String? = "shark_bite_disable_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = "shark_bite_palm"

    override fun attackSeatSkillAnimationResourceName(): String? = null

    override fun attackSeatIconResourceName(): String? = null

    override fun toString(): String {
        return "休想: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
