/*
 * Maps a user's yacht level and VIP level to display resources: icons, chat and barrage
 * backgrounds, label strings, scale factors and offsets. The yacht helpers use the same tiers from
 * the level constants: under 10 is none, 10 to 29 gold, 30 to 99 diamond, and 100 and up crown. A
 * level of 45 therefore gets the diamond resource from each of them. The VIP helpers either take
 * the level as an argument or read it from BaseUserConfig.ins(), and they fall back to a default
 * resource for levels outside their table.
 */
package com.pelnoren.chunk.app.config

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.controller.activity.room.model.BarrageBackgroundType
import com.pelnoren.party.R

import kotlin.jvm.JvmStatic

object YachtConfig {
    // 游艇等级状态定义
    const val LEVEL_NONE = -1
    /**
     * Lower bounds of each tier; raw levels between bounds, such as 55, are accepted as they are
     * and fall into the tier below the next bound.
     */
    const val LEVEL_GOLD = 10
    const val LEVEL_DIAMOND = 30 //钻石
    const val LEVEL_CROWN = 100 //帝王

    /**
     * 获取游艇等级图标
     */
    @JvmStatic
    fun getYachtLevelDrawable(context: Context, level: Int): Drawable? {
        // Levels under 10, including LEVEL_NONE (-1), get no icon.
        if (level < LEVEL_GOLD) {
            return null
        } else if (LEVEL_GOLD <= level && level < LEVEL_DIAMOND) {
            return ContextCompat.getDrawable(context, R.drawable.public_icn_gold)
        } else if (LEVEL_DIAMOND <= level && level < LEVEL_CROWN) {
            return ContextCompat.getDrawable(context, R.drawable.public_icn_dmd)
        } else {
            return ContextCompat.getDrawable(context, R.drawable.public_icn_emperor)
        }
    }


    /**
     * 游艇用户聊天item背景图
     */
    @JvmStatic
    fun getYachtLevelChatItemBg(level: Int): Int? {
        // Returns a drawable resource id rather than a Drawable, or null below gold.
        if (level < LEVEL_GOLD) {
            return null
        } else if (LEVEL_GOLD <= level && level < LEVEL_DIAMOND) {
            return R.drawable.chat_bg_gold
        } else if (LEVEL_DIAMOND <= level && level < LEVEL_CROWN) {
            return R.drawable.chat_bg_diamond
        } else {
            return R.drawable.chat_bg_crown
        }
    }

    /**
     * 游艇用户弹幕背景类型
     */
    @JvmStatic
    fun getBarrageBackgroundType(level: Int): BarrageBackgroundType? {
        // Same tiers as the icon getter, but returns the barrage background enum.
        if (level < LEVEL_GOLD) {
            return null
        } else if (LEVEL_GOLD <= level && level < LEVEL_DIAMOND) {
            return BarrageBackgroundType.YachtGold
        } else if (LEVEL_DIAMOND <= level && level < LEVEL_CROWN) {
            return BarrageBackgroundType.YachtDiamond
        } else {
            return BarrageBackgroundType.YachtCrown
        }
    }

    /**
     * 获取普通vip徽章
     */
    @JvmStatic
    fun getVipLevelDrawable(context: Context, level: Int, isSmall: Boolean = false): Drawable? {
        // Levels 1 to 7 map to their own badge; 0, negatives and anything from 8 up take the
        // level-8 badge. isSmall picks the _60 variant.
        when (level) {
            1 -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_1_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_1)

            2 -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_2_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_2)

            3 -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_3_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_3)

            4 -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_4_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_4)

            5 -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_5_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_5)

            6 -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_6_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_6)

            7 -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_7_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_7)

            else -> return if (isSmall) ContextCompat.getDrawable(
                context,
                R.drawable.vip_logo_8_60
            ) else ContextCompat.getDrawable(context, R.drawable.vip_logo_8)
        }
    }

    fun getVipLevelDrawableRes(): Int {
        // Reads the current user's level; 2 to 8 are mapped, while 1, 0 and out-of-range values
        // share the v1 image.
        when (BaseUserConfig.ins().vipLevel) {
            2 -> return R.drawable.public_me_img_v2
            3 -> return R.drawable.public_me_img_v3
            4 -> return R.drawable.public_me_img_v4
            5 -> return R.drawable.public_me_img_v5
            6 -> return R.drawable.public_me_img_v6
            7 -> return R.drawable.public_me_img_v7
            8 -> return R.drawable.public_me_img_v8
            else -> return R.drawable.public_me_img_v1
        }
    }

    fun getVipCardDrawableRes(): Int {
        // Same level table as getVipLevelDrawableRes: levels outside 2 to 8 get the default
        // gradient.
        when (BaseUserConfig.ins().vipLevel) {
            2 -> return R.drawable.shape_gradient_ff8d8e_ff8e8e_ffc7d0
            3 -> return R.drawable.shape_gradient_4dc9de_6dd2d2_9fe4ef
            4 -> return R.drawable.shape_gradient_55a7ee_81c1f6_b5daf9
            5 -> return R.drawable.shape_gradient_428ee8_71aeee_acecf6
            6 -> return R.drawable.shape_gradient_a88af1_ddb3ec_f6ccdb
            7 -> return R.drawable.shape_gradient_af92ff_d44acff_c4e1ff
            8 -> return R.drawable.shape_gradient_b184ff_dd98ff_f5e898
            else -> return R.drawable.shape_gradient_fbc467_eec76d_ffe181
        }
    }

    /**
     * 校准等级状态
     */
    @JvmStatic
    fun calibrationYachtLevel(level: Int, display: Boolean = false): Int {
        // display defaults to false, which always yields LEVEL_NONE, so callers must pass true to
        // get a tier; for example, 150 with display true becomes LEVEL_CROWN (100).
        return if (level < LEVEL_GOLD || !display) {
            LEVEL_NONE
        } else if (LEVEL_GOLD <= level && level < LEVEL_DIAMOND) {
            LEVEL_GOLD
        } else if (LEVEL_DIAMOND <= level && level < LEVEL_CROWN) {
            LEVEL_DIAMOND
        } else {
            LEVEL_CROWN
        }
    }

    /**
     * 游艇等级对应的文案资源
     */
    @JvmStatic
    fun getYachtLevelCorrespondLan(level: Int): Int {
        if (level < LEVEL_GOLD) {
            // -1 is not a valid resource id, so callers must check for it before loading a string.
            return -1
        } else if (LEVEL_GOLD <= level && level < LEVEL_DIAMOND) {
            return R.string.yacht_level_gold
        } else if (LEVEL_DIAMOND <= level && level < LEVEL_CROWN) {
            return R.string.yacht_level_diamond
        } else {
            return R.string.yacht_level_crown
        }
    }

    /**
     * 获取headLayout中的游艇icon图标缩放比例
     */
    @JvmStatic
    fun getYachtLevelDrawableIconScale(level: Int): Float {
        // The two negated ranges exclude gold and diamond, so this reduces to level >=
        // LEVEL_CROWN: 100 gives 1.27f and 99 gives 1.0f.
        if (level >= LEVEL_GOLD && !(LEVEL_GOLD <= level && level < LEVEL_DIAMOND) && !(LEVEL_DIAMOND <= level && level < LEVEL_CROWN)) {
            return 1.27f
        }
        return 1.0f
    }

    /**
     * 聊天气泡json位置
     */
    @JvmStatic
    fun getYachtLevelLottie(level: Int): Int {
        // Returns 0 below gold, -42 for gold, -40 for diamond and -39 for crown.
        return if (level < LEVEL_GOLD) {
            0
        } else if (LEVEL_GOLD <= level && level < LEVEL_DIAMOND) {
            -42
        } else {
            //钻石、帝王
            if (LEVEL_DIAMOND <= level && level < LEVEL_CROWN) {
                -40
            } else {
                -39
            }
        }
    }
}
