/*
 * Maps a level code string to a result grade, each grade carrying a drawable resource id, with N
 * as the fallback carrying 0.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.result

import com.pelnoren.party.R

import java.util.Locale

/**
 * 猜歌结算等级处理器
 */
class GuessWorkLevelProcessor {
    /**
     * 猜歌等级
     */
    enum class GuessWorkLevel(val level: Char, val levelResDrawable: Int) {
        S('s', R.drawable.guess_room_end_s),
        A('a', R.drawable.guess_room_end_a),
        B('b', R.drawable.guess_room_end_b),
        C('c', R.drawable.guess_room_end_c),
        D('d', R.drawable.guess_room_end_d),
        N('n', 0);

        companion object {

            /**
             * 查询对应级别的枚举类型
             */
            @JvmStatic
            fun look(level: String?): GuessWorkLevel {
                if (null != level) {
                    for (item in GuessWorkLevel.values()) {
                        // Lowercasing lets "S" and "s" both match, and only a one-character string
                        // can equal a grade, so "ab" falls through to N.
                        if (level.lowercase(Locale.getDefault()) == item.level.toString()) {
                            return item
                        }
                    }
                }
                // Null or unmatched input yields N rather than null.
                return N
            }
        }
    }
}
