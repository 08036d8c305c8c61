/*
 * Runnable that on run forwards its fields in constructor order to
 * SharkBiteGameModule.runRoundCardResultAnimation, carrying the same values as
 * SharkBiteGameModuleLambda4 plus a resultRef holder.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import kotlin.jvm.internal.Ref

/**
 * Because cardRef, teethRef and resultRef are holders, the method works with their element at run
 * time rather than a value taken here.
 */
class SharkBiteGameModuleLambda5( val module: SharkBiteGameModule,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val roundEntity: SharkBiteRoundEntity,
 val time: Long,
 val cardRef: Ref.ObjectRef<*>,
 val animationEntity: SharkBiteAnimationEntity,
 val teethRef: Ref.ObjectRef<*>,
 val resultRef: Ref.ObjectRef<*>,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runRoundCardResultAnimation(module, gameBaseEntity, roundEntity, time, cardRef, animationEntity, teethRef, resultRef)
    }
}
