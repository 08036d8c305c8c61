/*
 * Tab-click event with the tab position; MoodSayActivity turns it into a bottom-pager page change.
 */
package com.pelnoren.chunk.controller.activity.mood.page.imp.say

interface MoodSayScriptTabCallback {
    fun onItemClick(p:Int)
}
