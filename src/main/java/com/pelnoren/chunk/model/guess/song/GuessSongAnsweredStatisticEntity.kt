/*
 * Holds one user's text-answer record: time, content and pinyin flag.
 */
package com.pelnoren.chunk.model.guess.song

import org.json.JSONArray

data class GuessSongAnsweredStatisticEntity(
    val userId: Int,
    var isPinyin: Boolean,
    val textAnswerTime: Long,
    var textAnswerContent: JSONArray?
) {

}
