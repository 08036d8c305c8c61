/*
 * Diagnostic card: a SharkBiteCard with the fixed type "diagnostic" and its own name, colour,
 * description and drawable resources. SharkBiteCard.buildCard creates it for that type string,
 * using the caller's id.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.party.R

internal class DiagnosticCard(private val _id: Int) : SharkBiteCard {

    override fun id(): Int = _id

    override fun type(): String = "diagnostic"

    override fun nameRes(): Int = R.string.shark_bite_card_diagnostic

    override fun nameColor(): Int = R.color.color_3e99f2

    override fun descRes(): Int = R.string.shark_bite_card_diagnostic_desc

    override fun cardDrawableRes(): Int = R.drawable.shark_bite_card_diagnosis

    /**
     * Not directional. Only the skill animation is named, and the be-attacked animation,
     * attack-seat animation and icon are all null.
     */
    override fun isDirectionalType(): Boolean = false

    override fun skillAnimationResourceName(): String? = "shark_bite_diagnosis_skill_effect"

    override fun beAttackSkillAnimationResourceName(): String? = null

    override fun attackSeatSkillAnimationResourceName(): String? = null

    override fun attackSeatIconResourceName(): String? = null

    override fun toString(): String {
        return "诊断卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

}
