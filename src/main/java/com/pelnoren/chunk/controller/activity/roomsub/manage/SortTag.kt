/*
 * Defines three sort orders, each with the string sent in requests, and parses such a string back
 * into its tag.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage

enum class SortTag(val values: String) {
    LEVEL("level"), JOIN("join"), CUSTOM("custom");

    companion object {
        @JvmStatic
        fun look(string: String): SortTag {
            if (string == LEVEL.values) {
                return LEVEL
            } else if (string == CUSTOM.values) {
                return CUSTOM;
            } else if (string == JOIN.values) {
                return JOIN;
            }
            // Any unmatched string also yields JOIN.
            return JOIN;
        }
    }
}
