/*
 * Common interface for shark bite cards. Each implementation returns a fixed type, resource ids, a
 * directional flag and nullable animation names. The companion builds the matching implementation
 * from a type string: nine type strings map to concrete classes, while FakeSharkToothCard is built
 * only through buildSharkTooth.
 */
package com.pelnoren.chunk.game.sharkbite.card

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

interface SharkBiteCard {

    fun id(): Int

    /** 卡牌类型 */
    @SharkBiteConfig.CardType
    fun type(): String

    /** 卡牌名字资源 id */
    fun nameRes(): Int

    /** 卡牌名字颜色 */
    fun nameColor(): Int

    /** 卡牌描述资源 id */
    fun descRes(): Int

    /** 卡牌图片资源 id */
    fun cardDrawableRes(): Int

    /**
     * Returns true for the curse, snatch, swap and trap implementations and false for the other
     * shown ones.
     */
    fun isDirectionalType(): Boolean

    /** 技能播放的动画 */
    fun skillAnimationResourceName(): String?

    /** 被攻击时攻击动画 */
    fun beAttackSkillAnimationResourceName(): String?

    /** 攻击方攻击动画 */
    fun attackSeatSkillAnimationResourceName(): String?

    /** 攻击方动画 icon */
    fun attackSeatIconResourceName(): String?

    companion object {

        /**
         * 构建卡牌
         *
         * @param id 卡牌id
         * @param type 卡牌类型
         */
        @JvmStatic
        fun buildCard(id: Int, @SharkBiteConfig.CardType type: String?): SharkBiteCard? {
            // Types are matched exactly, and a null or unmatched string falls to else.
            return when (type) {
                "diagnostic" -> {
                    DiagnosticCard(id)
                }
                "escape" -> {
                    EscapeCard(id)
                }
                "skip" -> {
                    SkipCard(id)
                }
                "trap" -> {
                    TrapCard(id)
                }
                "swap" -> {
                    SwapCard(id)
                }
                "snatch" -> {
                    SnatchCard(id)
                }
                "curse" -> {
                    CurseCard(id)
                }
                "never" -> {
                    NeverCard(id)
                }
                "reverse" -> {
                    ReverseCard(id)
                }
                else -> {
                    // With DEBUG on, an unknown type throws IllegalArgumentException. Otherwise
                    // the caller receives null and must handle it.
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalArgumentException("unknown card type")
                    }
                    null
                }
            }
        }

        // Returns a new instance on every call.
        fun buildSharkTooth(): SharkBiteCard {
            return FakeSharkToothCard()
        }
    }

}
