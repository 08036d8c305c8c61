/*
 * Holds the stream-push inputs for a normal room. Only accompanyStartTimeMillis and progress can
 * be reassigned after creation, and data-class equality compares them too.
 */
package com.pelnoren.chunk.model.room.accompany

import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.controller.activity.room.RoomConfig

data class NormalRoomPushStreamParams(
    val taskId: String,
    //歌词信息
    val lyric: NewLyricInfo?,
    //演唱模式
    val singMode: RoomConfig.SingModeEnum,
    //下麦灯光时长
    val muteLampDuration: Int,
    //伴奏开始时间（毫秒）
    var accompanyStartTimeMillis: Int,
    //伴奏结束时间（毫秒）
    val accompanyEndTimeMillis: Int,
    //歌曲进度
    var progress: Int
)
