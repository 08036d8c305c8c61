/*
 * Maps a score grade string such as "d3" to its drawable, and gives DN, which has no drawable, for
 * anything that does not match.
 */
package com.pelnoren.chunk.controller.activity.users.dress.collect

import android.text.TextUtils
import com.pelnoren.party.R
import java.util.Locale

/**
 * 分数等级，字母 -- 对应图片
 */
enum class DressCollectionCollectDrawable(val drawable: Int) {
    D0(R.drawable.me_customize_collection_0),
    D1(R.drawable.me_customize_collection_1),
    D2(R.drawable.me_customize_collection_2),
    D3(R.drawable.me_customize_collection_3),
    D4(R.drawable.me_customize_collection_4),
    D5(R.drawable.me_customize_collection_5),
    D6(R.drawable.me_customize_collection_6),
    D7(R.drawable.me_customize_collection_7),
    D8(R.drawable.me_customize_collection_8),
    D9(R.drawable.me_customize_collection_9),
    /**
     * 其他字符
     */
    DN(0);

    /**
     * Gives "d0" for D0 and "dn" for DN.
     */
    fun nameLowerCase(): String {
        return name.lowercase(Locale.getDefault())
    }

    /**
     * 判断自己是否为空
     */
    fun assertSelfNonNull(): Boolean {
        // Only DN has drawable 0, so this returns false for DN and true for every other constant.
        return drawable != 0
    }


    companion object {

        /**
         * 根据字符串转换为ScoreLevel
         *
         * @param num 分数
         * @return 分数等级
         */
        fun toScoreLevel(num: String?): DressCollectionCollectDrawable {
            // Null or empty input returns DN without searching.
            return if (TextUtils.isEmpty(num)) {
                DN
            } else try {
                look(num)
            } catch (e: Exception) {
                DN
            }
        }

        private fun look(num: String?): DressCollectionCollectDrawable {
            val values: Array<DressCollectionCollectDrawable> = values()
            for (value in values) {
                // Matching is on the whole constant name after the input is upper-cased, so "d7"
                // and "D7" both give D7, while a bare "7" matches nothing and falls through to DN.
                if (TextUtils.equals(value.name, num?.uppercase(Locale.getDefault()))) {
                    return value
                }
            }
            return DN
        }
    }
}
