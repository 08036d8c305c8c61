/*
 * Singleton factory function that returns a new WorkerThreadSoundPool on each invoke call.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool

internal object EffectSoundPoolFactory : Function0<WorkerThreadSoundPool> {
    override fun invoke(): WorkerThreadSoundPool {
        return WorkerThreadSoundPool()
    }
}
