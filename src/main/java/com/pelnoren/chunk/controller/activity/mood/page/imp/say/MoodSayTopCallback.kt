/*
 * Top-carousel events handled by MoodSayActivity, where onItemClick pauses example audio through
 * the presenter.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.say

import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity

interface MoodSayTopCallback {

    fun openActivity(info: MoodScriptDetailEntity)

    fun onRequestScenarioCollectOperation(info:MoodScriptDetailEntity)

    fun onItemClick()
}
