/*
 * Runnable that on run forwards the module, message, game, round and animation entities and three
 * Ref.ObjectRef holders to SharkBiteGameModule.runPrepareCardAnimation.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage
import kotlin.jvm.internal.Ref

/**
 * The cardRef, teethRef and resultRef holders are star-projected, so their element types are
 * unchecked here; the method receives the holders themselves and sees whatever element each holds
 * when run executes.
 */
class SharkBiteGameModuleLambda14( val module: SharkBiteGameModule,
 val message: SharkBiteGamePrepareCardMessage,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val cardRef: Ref.ObjectRef<*>,
 val roundEntity: SharkBiteRoundEntity,
 val animationEntity: SharkBiteAnimationEntity,
 val teethRef: Ref.ObjectRef<*>,
 val resultRef: Ref.ObjectRef<*>,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runPrepareCardAnimation(module, message, gameBaseEntity, cardRef, roundEntity, animationEntity, teethRef, resultRef)
    }
}
