/*
 * Runnable that stores a prepare-card message, a start and end time, a seat, the module and game,
 * round and animation entities, and on run hands them in constructor order to
 * SharkBiteGameModule.runPrepareCardSeatAnimation. The module is fourth here, not first as in the
 * other runnables, so match argument positions carefully when editing.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage

class SharkBiteGameModuleLambda11( val message: SharkBiteGamePrepareCardMessage,
 val startTime: Long,
 val seatEntity: SharkBiteSeatEntity,
 val module: SharkBiteGameModule,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val roundEntity: SharkBiteRoundEntity,
 val endTime: Long,
 val animationEntity: SharkBiteAnimationEntity,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runPrepareCardSeatAnimation(message, startTime, seatEntity, module, gameBaseEntity, roundEntity, endTime, animationEntity)
    }
}
