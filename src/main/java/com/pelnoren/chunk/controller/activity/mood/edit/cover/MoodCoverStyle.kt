/*
 * Maps stored cover ids to cover templates, each with a drawable and a flag for whether the
 * template carries editable content.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.cover

import androidx.annotation.DrawableRes
import com.pelnoren.party.R

enum class MoodCoverStyle(
        val id: Int,
        @DrawableRes val drawableResId: Int,
        val hasContent: Boolean
) {
    NONE(-1, 0, false),
    ONE(1, R.drawable.mood_edit_cover_muban1, true),
    TWO(2, R.drawable.mood_edit_cover_muban3, true),
    THREE(3, R.drawable.mood_edit_cover_muban2, true);

    companion object StaticParams {
        /**
         * Scans by id; an id with no match, including 0, returns NONE.
         */
        fun look(id: Int): MoodCoverStyle {
            MoodCoverStyle.values().forEach {
                if (it.id == id) return it
            }
            return MoodCoverStyle.NONE
        }

        fun isNoId(id: Int): Boolean = id == 0

        /**
         * Counts every id except 0 and -1 as a cover, even an id look cannot match.
         */
        fun isHasCoverId(id: Int): Boolean = id != 0 && id != NONE.id
    }
}
