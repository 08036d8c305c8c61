/*
 * Each call builds a new WorkerThreadSoundPool; the object itself holds no pool.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool

object EffectSoundPoolFactory : () -> WorkerThreadSoundPool {
	override fun invoke(): WorkerThreadSoundPool {
		return WorkerThreadSoundPool()
	}
}
