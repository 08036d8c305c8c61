/*
 * Declares the bottom-list events that MoodSayActivity handles; there, onLongDelScenarioCollect
 * reaches the presenter only while the bottom pager shows page 0.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.say

import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity

interface MoodSayListCallback {

    fun openActivity(info: MoodScriptDetailEntity)

    fun onRequestScenarioCollectOperation(info: MoodScriptDetailEntity)

    fun onLongDelScenarioCollect(info: MoodScriptDetailEntity)

    fun onMoodSayReload(position: Int)

    fun onPullToRefresh()

}
