/*
 * Describes the energy card for the singer duel, with type code 400000. It is not directional and
 * plays a skill video, a hit hint on the attacked seat, and one more seat video after the skill
 * finishes. Its description string ID stays the same whatever the seat layout.
 */
package com.pelnoren.chunk.game.singerduel.cards

import com.pelnoren.party.R

/**
 * 描述: 能量卡
 */
class EnergyCard(private val _id: Int, private val redTeamSeatsCount:Int, private val blueTeamSeatsCount:Int) : SingerDuelCard {
    override fun id(): Int {
        return _id
    }

    override fun type(): Int {
        return 400000
    }

    override fun is1v1ModeCard(): Boolean {
        return redTeamSeatsCount == 1 && blueTeamSeatsCount == 1
    }

    override fun cardImageResourceName(): String {
        return "music_killers_img_card_energy.webp"
    }

    override fun nameRes(): Int {
        return R.string.singer_duel_energy_card
    }

    override fun descRes(): Int {
        return _descRes
    }

    override fun isDirectionalType(): Boolean {
        return false
    }

    override fun skillAnimationResourceName(): String? {
        return "singerduel_energycard_part1_264.mp4"
    }

    override fun attackSeatHintAnimationResourceName(): String? {
        return "singerduel_energycard_hit"
    }

    override fun attackSeatAfterSelectSongAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        return null
    }

    override fun attackSeatAfterPlayingAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        // The same resource is returned for either side because isAttackLeftSeat is ignored. It
        // sets hasDirection true and shouldRotate false, uses a 313.3 by 40 dp design box, and
        // keeps start and end scale both at 0.66, so the size never changes.
        return CardSkillAttackSeatResource("singerduel_energycard_part2_264.mp4",true, false,313.3f,40f,0.66f,0.66f)
    }

    override fun toString(): String {
        return "能量卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

    private val _descRes:Int = R.string.singer_duel_energy_card_desc
}
