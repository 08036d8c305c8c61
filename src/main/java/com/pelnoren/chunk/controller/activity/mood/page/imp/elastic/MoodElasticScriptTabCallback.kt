/*
 * Single tab-click event that carries the clicked tab's position.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.elastic

interface MoodElasticScriptTabCallback {
    fun onItemClick(p:Int)
}
