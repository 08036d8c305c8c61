/*
 * Trap card: a SharkBiteCard with the fixed type "trap" and its own name, description and
 * drawable. It shares its colour with SkipCard and ReverseCard. SharkBiteCard.buildCard creates it
 * from "trap", using the caller's id.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class TrapCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "trap"

    override fun nameRes(): Int = R.string.shark_bite_card_trap

    override fun nameColor(): Int = R.color.color_f2a859

    override fun descRes(): Int = R.string.shark_bite_card_trap_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_shit_the_pot

    /**
     * Directional, with all four animation names set and each one distinct, plus its own
     * attack-seat icon.
     */
    override fun isDirectionalType(): Boolean = true

    override fun skillAnimationResourceName(): String? = "shark_bite_trap_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = "shark_bite_blame_the_blame"

    override fun attackSeatSkillAnimationResourceName(): String? = "shark_bite_small_scapegoat"

    override fun attackSeatIconResourceName(): String? = "shark_bite_card_effect_trap_240.webp"

    override fun toString(): String {
        return "甩锅卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
