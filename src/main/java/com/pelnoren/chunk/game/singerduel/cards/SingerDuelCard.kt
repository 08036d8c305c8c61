/*
 * Defines what every singer duel card exposes: an id, a type code, resource names for the card
 * face and its animations, name and description string IDs, and whether it is directional. The
 * companion buildCard maps a type code to one of seven implementations, passing the id and both
 * teams' seat counts. Each card uses those counts to decide whether it is in 1v1 mode. The two
 * attack-seat getters take the attacked side and return null when a card has no animation for that
 * step.
 */
package com.pelnoren.chunk.game.singerduel.cards

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

interface SingerDuelCard {

    /**
     * id
     */
    fun id():Int

    /**
     * 类型
     */
    @SingerDuelConfig.CardType fun type():Int

    /**
     * 是否是1v1的卡
     */
    fun is1v1ModeCard():Boolean

    /**
     * 卡牌图片资源
     */
    fun cardImageResourceName():String

    /**
     * 卡牌名称
     */
    fun nameRes():Int

    /**
     * 卡牌描述
     */
    fun descRes():Int

    /**
     * 是否是具有方向性的技能
     */
    fun isDirectionalType():Boolean

    /**
     * 技能播放时的动画资源名称
     */
    fun skillAnimationResourceName():String?

    /**
     * 被攻击方提示动画资源
     */
    fun attackSeatHintAnimationResourceName():String?

    /**
     * 技能选歌后被攻击方座位动画资源
     */
    fun attackSeatAfterSelectSongAnimationResource(isAttackLeftSeat:Boolean):CardSkillAttackSeatResource?

    /**
     * 唱歌前技能播放完毕后被攻击方座位动画资源
     */
    fun attackSeatAfterPlayingAnimationResource(isAttackLeftSeat:Boolean):CardSkillAttackSeatResource?

    companion object{
        /**
         * 根据卡牌类型生成对应的卡牌对象
         */
        @JvmStatic
        fun buildCard(id:Int, @SingerDuelConfig.CardType type:Int, readTeamSeatsCount:Int, blueTeamSeatsCount:Int): SingerDuelCard? {
            // Each branch must match the type() of the class it builds. For example, 300000 yields
            // a PanCard whose type() is 300000, so a type code survives a round trip through
            // buildCard.
            return when(type){
                100000 -> SingCard(id, readTeamSeatsCount, blueTeamSeatsCount)
                200000 -> SnatchCard(id, readTeamSeatsCount, blueTeamSeatsCount)
                300000 -> PanCard(id, readTeamSeatsCount, blueTeamSeatsCount)
                400000 -> EnergyCard(id, readTeamSeatsCount, blueTeamSeatsCount)
                500000 -> ExamineCard(id, readTeamSeatsCount, blueTeamSeatsCount)
                600000 -> LimitGrabCard(id, readTeamSeatsCount, blueTeamSeatsCount)
                700000 -> PKCard(id, readTeamSeatsCount, blueTeamSeatsCount)
                else -> {
                    // An unknown code throws only when SingerDuelConfig.DEBUG is set. Otherwise
                    // null is returned, so callers must handle a missing card.
                    if(SingerDuelConfig.DEBUG){
                        throw IllegalArgumentException("unknown card type")
                    }else{
                        null
                    }
                }
            }
        }
    }
}
