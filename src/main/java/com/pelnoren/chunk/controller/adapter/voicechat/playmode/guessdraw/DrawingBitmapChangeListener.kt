package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

/**
 * Shows the updated picture of a work while the work is being drawn; updates for another seat are ignored.
 */
class DrawingBitmapChangeListener(
    private val work: VoiceChatGuessDrawWorkEntity?,
    private val holder: GuessDrawWorkDetailAdapter.ViewHolder
) : VoiceChatGuessDrawWorkEntity.VoiceChatGuessDrawWorkBitmapChangeListener {
    override fun onBitmapUpdate(bitmap: Bitmap?, seatNo: Int?) {
        if (seatNo == work?.getSeatNo()) {
            val image = holder.guessDrawRoundResultHolderIvPhotoImage
            image.setImageDrawable(BitmapDrawable(image.resources, bitmap))
        }
    }
}
