/*
 * Maps each accompaniment-list category to the type string that identifies it.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group

import android.text.TextUtils

enum class AccompanyGroupEnum(val type: String) {
    UPLOADED_ACCOMPANY("user"),
    COLLECT_ACCOMPANY("collect"),
    SEARCH_UPLOADED_ACCOMPANY_SINGER("singer"),
    SEARCH_UPLOADED_ACCOMPANY_SONG("beat"),
    SEARCH_COLLECT_ACCOMPANY_SINGER("singer"),
    SEARCH_COLLECT_ACCOMPANY_SONG("beat"),
    COLLECT_OTHER_ACCOMPANY("collect_other");

    companion object {
        /**
         * Returns the first constant whose type equals the argument, so "singer" yields
         * SEARCH_UPLOADED_ACCOMPANY_SINGER and "beat" yields SEARCH_UPLOADED_ACCOMPANY_SONG; an
         * unknown string gives null.
         */
        fun check(type: String): AccompanyGroupEnum? {
            for (e in values()) {
                if (TextUtils.equals(e.type, type)) {
                    return e
                }
            }
            return null
        }
    }
}
