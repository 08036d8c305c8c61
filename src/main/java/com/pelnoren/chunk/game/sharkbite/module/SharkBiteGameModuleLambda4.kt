/*
 * Runnable that on run passes the module, game, round and animation entities, a time, and the card
 * and teeth holders to SharkBiteGameModule.runRoundCardAnimation.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import kotlin.jvm.internal.Ref

/**
 * cardRef and teethRef travel as holders, so the method reads their current element at run time;
 * unlike Lambda5, no result holder is carried.
 */
class SharkBiteGameModuleLambda4( val module: SharkBiteGameModule,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val roundEntity: SharkBiteRoundEntity,
 val time: Long,
 val cardRef: Ref.ObjectRef<*>,
 val animationEntity: SharkBiteAnimationEntity,
 val teethRef: Ref.ObjectRef<*>,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runRoundCardAnimation(module, gameBaseEntity, roundEntity, time, cardRef, animationEntity, teethRef)
    }
}
