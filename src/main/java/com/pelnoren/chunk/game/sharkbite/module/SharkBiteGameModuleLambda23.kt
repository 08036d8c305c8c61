/*
 * Runnable that on run calls SharkBiteGameModule.runExtractToothResultAnimation with its eleven
 * stored values in constructor order: entities, time, one tooth result with an index, the tooth
 * result array, the message and the cards.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameExtractToothResultMessage

/**
 * Both arrays are kept by reference, so changes to teethResults or cards before run are what the
 * method sees; index is forwarded without a bounds check here.
 */
class SharkBiteGameModuleLambda23( val module: SharkBiteGameModule,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val roundEntity: SharkBiteRoundEntity,
 val time: Long,
 val seatEntity: SharkBiteSeatEntity,
 val animationEntity: SharkBiteAnimationEntity,
 val toothResult: SharkBiteTeethResultEntity,
 val index: Int,
 val teethResults: Array<SharkBiteTeethResultEntity>,
 val message: SharkBiteGameExtractToothResultMessage,
 val cards: Array<SharkBiteCard>,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runExtractToothResultAnimation(module, gameBaseEntity, roundEntity, time, seatEntity, animationEntity, toothResult, index, teethResults, message, cards)
    }
}
