/*
 * Receives the styles picked on a style page, as a SparseArray of GuessSongStyleV2Entity.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style

import android.util.SparseArray
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity

interface StylePagePanelCallback {
    fun onSelected(selectStyle: SparseArray<GuessSongStyleV2Entity>)
}
