/*
 * Single tab-click event that carries the clicked tab's position.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.sing

interface MoodSingScriptTabCallback {
    fun onItemClick(p:Int)
}
