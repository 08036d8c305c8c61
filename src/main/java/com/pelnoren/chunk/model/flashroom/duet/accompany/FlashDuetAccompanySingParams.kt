/*
 * Groups a lyric, an audio file and an optional guide file with mutable start and end times that
 * default to 0.
 */
package com.pelnoren.chunk.model.flashroom.duet.accompany

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import java.io.File

class FlashDuetAccompanySingParams(val lyric: NewLyricInfo, val audioFile: File, val guideFile: File?) {
    var accompanyStartTime = 0
    var accompanyEndTime = 0
}
