/*
 * Relays write-side canvas module events to a GuessDrawPaintingHolder held through a weak
 * reference. Both callbacks carry the play id, round number, seat number and write console, so the
 * holder can tie drawing to that round and seat. The prepared callback also passes the history
 * packs.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleWriteConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleWriteableSubscriber
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity

import java.lang.ref.WeakReference

class CanvasWriteableSubscriber(holder:GuessDrawPaintingHolder) :CanvasModuleWriteableSubscriber{

    private val mHolderReference:WeakReference<GuessDrawPaintingHolder> = WeakReference(holder)
    override fun onCanvasPreparing(playId: Long, roundNo: Int, seatNo: Int, console: CanvasModuleWriteConsole) {
        mHolderReference.get()?.let {
            it.processCanvasPreparing(playId, roundNo, seatNo, console)
        }
    }

    /**
     * histories may be null, and hasHistoryDataPacks comes as a separate flag, so the holder does
     * not have to infer it from the list. Both are forwarded unchanged.
     */
    override fun onPaintingCanvasPrepared(playId: Long, roundNo: Int, seatNo: Int, histories: MutableList<GuessDrawEntity>?, hasHistoryDataPacks: Boolean, console: CanvasModuleWriteConsole) {
        mHolderReference.get()?.run {
            processCanvasPrepared(playId, roundNo, seatNo, histories, hasHistoryDataPacks, console)
        }
    }

}
