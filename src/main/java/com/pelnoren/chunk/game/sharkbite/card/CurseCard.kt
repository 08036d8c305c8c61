/*
 * Curse card: a SharkBiteCard with the fixed type "curse" and its own name, colour, description
 * and drawable resources. SharkBiteCard.buildCard creates it for the "curse" type string, using
 * the id it is given.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class CurseCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "curse"

    override fun nameRes(): Int = R.string.shark_bite_card_curse

    override fun nameColor(): Int = R.color.color_9d5eed

    override fun descRes(): Int = R.string.shark_bite_card_curse_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_curse

    /**
     * Directional. It sets all four animation names, with one name shared by the skill and
     * be-attacked animations.
     */
    override fun isDirectionalType(): Boolean = true

    override fun skillAnimationResourceName(): String? = "shark_bite_curse"

    override fun beAttackSkillAnimationResourceName(): String? = "shark_bite_curse"

    override fun attackSeatSkillAnimationResourceName(): String? = "shark_bite_curse_small"

    override fun attackSeatIconResourceName(): String? = "shark_bite_card_effect_curse_240.webp"

    override fun toString(): String {
        return "诅咒卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
