/*
 * Runnable that on run calls SharkBiteGameModule.runRoundCardsAnimation with the module, entities,
 * time, card, seat and teeth holders and a card array, in constructor order.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import kotlin.jvm.internal.Ref

/**
 * seatRef, cardRef and teethRef are holders read when the method runs, and cards is kept by
 * reference, so later changes to its elements reach that call.
 */
class SharkBiteGameModuleLambda7( val module: SharkBiteGameModule,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val roundEntity: SharkBiteRoundEntity,
 val time: Long,
 val cardRef: Ref.ObjectRef<*>,
 val seatRef: Ref.ObjectRef<*>,
 val animationEntity: SharkBiteAnimationEntity,
 val teethRef: Ref.ObjectRef<*>,
 val cards: Array<SharkBiteCard>,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runRoundCardsAnimation(module, gameBaseEntity, roundEntity, time, cardRef, seatRef, animationEntity, teethRef, cards)
    }
}
