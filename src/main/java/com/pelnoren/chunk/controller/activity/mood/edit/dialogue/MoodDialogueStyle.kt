/*
 * Lists the dialogue styles with their display-name strings and whether a color may be chosen,
 * which only NONE allows; look maps stored ids back to styles.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.dialogue

import androidx.annotation.StringRes
import com.pelnoren.party.R

enum class MoodDialogueStyle(
        val id: Int,
        @StringRes val nameResId: Int,
        val canSelectColor: Boolean
) {
    NONE(
            0,
            R.string.mood_edit_dialogue_style_none,
            true
    ),
    ORANGE(
            1,
            R.string.mood_edit_dialogue_style_orange,
            false
    ),
    SHIMMER(
            2,
            R.string.mood_edit_dialogue_style_shimmer,
            false
    ),
    FUTURE(
            3,
            R.string.mood_edit_dialogue_style_future,
            false
    ),
    FANTASY(
            4,
            R.string.mood_edit_dialogue_style_fantasy,
            false
    );

    companion object {
        /**
         * JvmStatic lets Java code call look directly on the class.
         */
        @JvmStatic
        fun look(id: Int): MoodDialogueStyle {
            // NONE is the fallback for any id without a match, and it also owns id 0.
            val item: MoodDialogueStyle = NONE
            MoodDialogueStyle.values().forEach {
                if (it.id == id) {
                    return it
                }
            }
            return item
        }
    }
}
