/*
 * Relays read-side canvas module events to a GuessDrawGamingSingleHolder held through a weak
 * reference. Preparing switches the holder to its loading state, and prepared and appended data
 * packs are passed straight through. Syncing produces no holder call.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleReadableSubscriber
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity

import java.lang.ref.WeakReference

internal class CanvasSubscriber(holder:GuessDrawGamingSingleHolder):CanvasModuleReadableSubscriber{
    private val mHolderReference:WeakReference<GuessDrawGamingSingleHolder> = WeakReference(holder)
    override fun onDataPackSyncing() {
    }

    override fun onDataPackPreparing() {
        mHolderReference.get()?.run {
            processCanvasLoading()
        }
    }
    /**
     * The list may be null, and it is passed on unchanged.
     */
    override fun onDataPackPrepared(dataPacks: MutableList<GuessDrawEntity>?) {
        mHolderReference.get()?.run {
            onDataPackPrepared(dataPacks)
        }
    }

    override fun onDataPackAppended(dataPack: GuessDrawEntity) {
        mHolderReference.get()?.run {
            onDataPackAppended(dataPack)
        }
    }

}
