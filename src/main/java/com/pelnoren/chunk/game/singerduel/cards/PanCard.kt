/*
 * Describes the pan card, a directional card with type code 300000. It plays a skill video, then a
 * hit hint on the attacked seat, and after the skill a seat video whose file depends on which side
 * is attacked. Its description ID is chosen once from the seat counts at construction.
 */
package com.pelnoren.chunk.game.singerduel.cards

import com.pelnoren.party.R

/**
 * 描述: 甩锅卡
 */
class PanCard(private val _id: Int, private val redTeamSeatsCount: Int, private val blueTeamSeatsCount: Int) : SingerDuelCard {
    override fun id(): Int {
        return _id
    }

    override fun type(): Int {
        return 300000
    }

    override fun is1v1ModeCard(): Boolean {
        return redTeamSeatsCount == 1 && blueTeamSeatsCount == 1
    }

    override fun cardImageResourceName(): String {
        return "music_killers_img_card_pan.webp"
    }

    override fun nameRes(): Int {
        return R.string.singer_duel_pan_card
    }

    override fun descRes(): Int {
        return _descRes
    }

    override fun isDirectionalType(): Boolean {
        // One of three cards, along with SingCard and SnatchCard, that report true here.
        return true
    }

    override fun skillAnimationResourceName(): String? {
        return "singerduel_pancard_part1_264.mp4"
    }

    override fun attackSeatHintAnimationResourceName(): String? {
        return "singerduel_pancard_hit"
    }

    override fun attackSeatAfterSelectSongAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        return null
    }

    override fun attackSeatAfterPlayingAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        // The side picks the file: attacking the left seat plays the left variant, and any other
        // case plays the right one.
        val resourceName = if(isAttackLeftSeat){
            "singerduel_pancard_part2-left_264.mp4"
        }else{
            "singerduel_pancard_part2-right_264.mp4"
        }
        // The direction is already encoded in the chosen file, and hasDirection is false. The
        // video rotates, fits an 83 by 83 dp design box, and shrinks from scale 1 to 0.66.
        return CardSkillAttackSeatResource(resourceName, false, true,83f,83f,1f,0.66f)
    }

    override fun toString(): String {
        return "甩锅卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

    private val _descRes:Int = if (is1v1ModeCard()) R.string.singer_duel_pan_card_desc_1v1 else R.string.singer_duel_pan_card_desc_2v2
}
