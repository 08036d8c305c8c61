/*
 * Declares the events a list in the elastic page sends back to its host, each carrying a
 * NotationEntity or an Int position.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.elastic

import com.pelnoren.chunk.model.mood.accompanied.NotationEntity

interface MoodElasticListCallback {

    //cd播放时 暂停 例句播放 cd播放
    fun pausePreviewMediaPlayer()

    fun openActivity(info:NotationEntity)

    fun onRequestScenarioCollectOperation(info:NotationEntity)

    fun onMoodElasticReload(position: Int)

    fun onPullToRefresh(categoryPosition:Int)

}
