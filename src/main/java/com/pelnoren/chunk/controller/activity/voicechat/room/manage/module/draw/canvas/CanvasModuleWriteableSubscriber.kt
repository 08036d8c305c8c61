/*
 * Callbacks for a canvas writer, told when a round's canvas is preparing and when prepared, each
 * time with the console to write through.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas

import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity

interface CanvasModuleWriteableSubscriber {

    fun onCanvasPreparing(playId: Long, roundNo: Int, seatNo: Int, console: CanvasModuleWriteConsole)
    /**
     * Histories may be null, with a separate flag for whether history packs exist.
     */
    fun onPaintingCanvasPrepared(playId: Long, roundNo: Int, seatNo: Int, histories: MutableList<GuessDrawEntity>?,
                                 hasHistoryDataPacks: Boolean, console: CanvasModuleWriteConsole)

}
