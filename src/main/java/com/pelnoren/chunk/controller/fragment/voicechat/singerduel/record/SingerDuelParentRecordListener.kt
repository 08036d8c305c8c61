/*
 * Lets the parent record screen ask its visible page to reload.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record

interface SingerDuelParentRecordListener {
    fun refresh()
}
