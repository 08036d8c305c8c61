/*
 * Declares the elastic top section's events to its host: the same pause, open and collect calls as
 * the list, plus a no-argument click and a follow.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.elastic

import com.pelnoren.chunk.model.mood.accompanied.NotationEntity

interface MoodElasticTopCallback {

    //cd播放时 暂停 例句播放 cd播放
    fun pausePreviewMediaPlayer()

    fun openActivity(info:NotationEntity)

    fun onRequestScenarioCollectOperation(info:NotationEntity)

    fun onItemClick()

    fun followExampleUser(info: NotationEntity)
}
