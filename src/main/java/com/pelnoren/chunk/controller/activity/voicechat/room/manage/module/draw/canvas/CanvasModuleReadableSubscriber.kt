/*
 * Callback contract for readers of canvas data packs: single appended packs, preparation starting
 * and finishing, and syncing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas

import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity

interface CanvasModuleReadableSubscriber {

    fun onDataPackAppended(dataPack: GuessDrawEntity)
    fun onDataPackPrepared(dataPacks: MutableList<GuessDrawEntity>?)
    fun onDataPackPreparing()
    fun onDataPackSyncing()

}
