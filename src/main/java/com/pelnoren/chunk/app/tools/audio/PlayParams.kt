package com.pelnoren.chunk.app.tools.audio

import androidx.annotation.Keep

/**
 * description ： 音频播放参数封装类，可回收复用
 * @property soundID Int               加载时返回的音频id
 * @property leftVolume Float          左耳音量
 * @property rightVolume Float         右耳音量
 * @property priority Int              播放优先级
 * @property loop Int                  循环次数，值为 -1 代表无限循环
 * @property rate Float                播放速率，取值 0.5-2.0
 */
@Keep
internal data class PlayParams(
    var soundID: Int,
    var leftVolume: Float,
    var rightVolume: Float,
    var priority: Int,
    var loop: Int,
    var rate: Float
)
