/*
 * Handle given to canvas writers for submitting a drawing pack or a clearing pack.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas

import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity

interface CanvasModuleWriteConsole {

    fun write(pack: GuessDrawEntity)

    fun drop(clearDataPack: GuessDrawEntity)

}
