/*
 * Runnable that defers a call to SharkBiteGameModule.runSeatRoundAnimation, passing its module,
 * entities, time, seat and the teeth and result holders in constructor order.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import kotlin.jvm.internal.Ref

/**
 * teethRef and resultRef are passed as holders, so a value stored in their element after this
 * object is built is still what the method sees.
 */
class SharkBiteGameModuleLambda2( val module: SharkBiteGameModule,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val roundEntity: SharkBiteRoundEntity,
 val time: Long,
 val seatEntity: SharkBiteSeatEntity,
 val animationEntity: SharkBiteAnimationEntity,
 val teethRef: Ref.ObjectRef<*>,
 val resultRef: Ref.ObjectRef<*>,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runSeatRoundAnimation(module, gameBaseEntity, roundEntity, time, seatEntity, animationEntity, teethRef, resultRef)
    }
}
