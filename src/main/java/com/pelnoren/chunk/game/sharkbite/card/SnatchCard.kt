/*
 * Snatch card: a SharkBiteCard with the fixed type "snatch" and its own name, description and
 * drawable. It shares its colour with SwapCard. SharkBiteCard.buildCard creates it from "snatch"
 * with the caller's id.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class SnatchCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "snatch"

    override fun nameRes(): Int = R.string.shark_bite_card_snatch

    override fun nameColor(): Int = R.color.color_ee706f

    override fun descRes(): Int = R.string.shark_bite_card_snatch_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_extract

    /**
     * Directional. The skill and attack-seat animations share one name, while the be-attacked
     * animation uses a different one, and an attack-seat icon is set.
     */
    override fun isDirectionalType(): Boolean = true

    override fun skillAnimationResourceName(): String? = "shark_bite_draw_small"

    override fun beAttackSkillAnimationResourceName(): String? = "shark_bite_draw_big"

    override fun attackSeatSkillAnimationResourceName(): String? = "shark_bite_draw_small"

    override fun attackSeatIconResourceName(): String? = "shark_bite_card_effect_draw_240.webp"

    override fun toString(): String {
        return "抽取卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
