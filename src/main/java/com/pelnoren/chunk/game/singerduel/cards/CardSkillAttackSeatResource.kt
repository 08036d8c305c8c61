package com.pelnoren.chunk.game.singerduel.cards

/**
 * 描述: 卡牌技能播放完成之后，自己座位或者被攻击座位要播放的动画资源
 */
class CardSkillAttackSeatResource(
        val resourceName:String,//资源名称
        val hasDirection:Boolean,//是否和攻击方向有关系
        val shouldRotate:Boolean,//是否需要旋转角度
        val designWidthDp:Float,
        val designHeightDp:Float,
        val designStartScale:Float,
        val designEndScale:Float
)
