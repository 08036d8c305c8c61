/*
 * Forwards a canvas writer's write and drop calls to the canvas module's processing methods.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleWriteConsole
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawEntity
import java.lang.ref.WeakReference

internal class WriteableConsoleImpl(module: CanvasModule) : CanvasModuleWriteConsole {

    /**
     * The module is held weakly so the console does not keep it alive; after it is collected, both
     * calls are silently ignored.
     */
    private val mModuleReference = WeakReference(module)

    override fun drop(clearDataPack: GuessDrawEntity) {
        mModuleReference.get()?.processDropDataPack(clearDataPack)
    }

    override fun write(pack: GuessDrawEntity) {
        mModuleReference.get()?.processWriteDataPack(pack)
    }
}
