/*
 * Placeholder card returned by SharkBiteCard.buildSharkTooth. Its id is always 0 and its type is
 * "unknown", which buildCard does not map. Its name is the space string in a transparent colour.
 * It reuses NeverCard's description, drawable and skill animation.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class FakeSharkToothCard : SharkBiteCard {

    override fun id(): Int = 0

    override fun type(): String = "unknown"

    override fun nameRes(): Int = R.string.space

    override fun nameColor(): Int = R.color.transparent

    override fun descRes(): Int = R.string.shark_bite_card_never_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_prohibit

    override fun isDirectionalType(): Boolean = false

    override fun skillAnimationResourceName(): String? = "shark_bite_disable_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = null

    override fun attackSeatSkillAnimationResourceName(): String? = null

    override fun attackSeatIconResourceName(): String? = null

    override fun toString(): String {
        // There is no id field, so the text reads id(). It uses the same label as NeverCard.
        return "休想: id=${id()}, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
