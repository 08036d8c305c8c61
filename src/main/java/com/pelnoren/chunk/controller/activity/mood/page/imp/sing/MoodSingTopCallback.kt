/*
 * Declares the sing top section's events: player pause, open, collect and a no-argument click, all
 * keyed by MoodScriptDetailEntityV2.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.sing

import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2

interface MoodSingTopCallback {

    //cd播放时 暂停 例句播放 cd播放
    fun pausePreviewMediaPlayer()

    fun openActivity(info:MoodScriptDetailEntityV2)

    fun onRequestScenarioCollectOperation(info:MoodScriptDetailEntityV2)

    fun onItemClick()
}
