/*
 * Describes the surprise-inspection card, with type code 500000. It plays a single skill video and
 * has no hint or seat animations, so every attack-seat getter returns null. Its description string
 * ID depends on the seat layout and is chosen once at construction.
 */
package com.pelnoren.chunk.game.singerduel.cards

import com.pelnoren.party.R

/**
 * 描述: 突击检查卡
 */
class ExamineCard(private val _id: Int, private val redTeamSeatsCount:Int, private val blueTeamSeatsCount:Int) : SingerDuelCard {
    override fun id(): Int {
        return _id
    }

    override fun type(): Int {
        return 500000
    }

    override fun is1v1ModeCard(): Boolean {
        // True only when both teams have exactly one seat. For example, 1 red and 2 blue gives
        // false, so a 1v2 room gets the 2v2 description.
        return redTeamSeatsCount == 1 && blueTeamSeatsCount == 1
    }

    override fun cardImageResourceName(): String {
        return "music_killers_img_card_examine.webp"
    }

    override fun nameRes(): Int {
        return R.string.singer_duel_examine_card
    }

    override fun descRes(): Int {
        return _descRes
    }

    override fun isDirectionalType(): Boolean {
        return false
    }

    override fun skillAnimationResourceName(): String? {
        return "singerduel_examinecard_264.mp4"
    }

    override fun attackSeatHintAnimationResourceName(): String? {
        return null
    }

    override fun attackSeatAfterSelectSongAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        return null
    }

    override fun attackSeatAfterPlayingAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        return null;
    }

    override fun toString(): String {
        return "突击检查: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

    /**
     * Evaluated once during construction. The constructor properties are already assigned by then,
     * so is1v1ModeCard() sees the real counts, and descRes() returns this stored value afterwards.
     */
    private val _descRes:Int = if(is1v1ModeCard()) R.string.singer_duel_examine_card_desc_1v1 else R.string.singer_duel_examine_card_desc_2v2
}
