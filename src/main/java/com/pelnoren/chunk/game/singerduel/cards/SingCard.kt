/*
 * Describes the sing card, which is directional with type code 100000. It plays a skill video and
 * a hit hint on the attacked seat. Its seat video is shown after a song is selected rather than
 * after the skill plays. Its description ID depends on whether the room is 1v1.
 */
package com.pelnoren.chunk.game.singerduel.cards

import com.pelnoren.party.R

/**
 * 描述: 唱卡
 */
class SingCard(private val _id: Int, private val redTeamSeatsCount: Int, private val blueTeamSeatsCount: Int) : SingerDuelCard {
    override fun id(): Int {
        return _id
    }

    override fun type(): Int {
        return 100000
    }

    override fun is1v1ModeCard(): Boolean {
        return redTeamSeatsCount == 1 && blueTeamSeatsCount == 1
    }

    override fun cardImageResourceName(): String {
        return "music_killers_img_card_sing.webp"
    }

    override fun nameRes(): Int {
        return R.string.singer_duel_sing_card
    }

    override fun descRes(): Int {
        return _descRes
    }

    override fun isDirectionalType(): Boolean {
        return true
    }

    override fun skillAnimationResourceName(): String? {
        return "singerduel_singcard_part1_264.mp4"
    }

    override fun attackSeatHintAnimationResourceName(): String? {
        // Returned without a file suffix, unlike the .mp4 names of this card's other animations.
        return "singerduel_singcard_hit"
    }

    override fun attackSeatAfterSelectSongAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        // The same resource is used for either side because isAttackLeftSeat is ignored. It sets
        // hasDirection true with no rotation, uses a 113.3 by 61.3 dp design box, and fixes the
        // scale at 1 throughout.
        return CardSkillAttackSeatResource("singerduel_singcard_part2_264.mp4", true, false, 113.3f, 61.3f,1f,1f)
    }

    override fun attackSeatAfterPlayingAnimationResource(isAttackLeftSeat: Boolean): CardSkillAttackSeatResource? {
        // Null; this card's seat video comes only from the after-song-selection getter above.
        return null
    }

    override fun toString(): String {
        return "唱卡: id=$_id, type=${type()}, name=${nameRes()}, desc=${descRes()}"
    }

    private val _descRes:Int = if(is1v1ModeCard()) R.string.singer_duel_sing_card_desc_1v1 else R.string.singer_duel_sing_card_desc_2v2
}
