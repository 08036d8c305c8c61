/*
 * Runnable that stores a module, game, round, seat and animation entities, a time value and a
 * diagnostic message. On run it passes them in constructor order to
 * SharkBiteGameModule.runPlayDiagnosticAnimation. Holding them in fields lets the call be queued
 * and run later with the references fixed at construction.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticMessage

class SharkBiteGameModuleLambda1( val module: SharkBiteGameModule,
 val gameBaseEntity: SharkBiteGameBaseEntity,
 val roundEntity: SharkBiteRoundEntity,
 val time: Long,
 val seatEntity: SharkBiteSeatEntity,
 val animationEntity: SharkBiteAnimationEntity,
 val diagnosticMessage: SharkBiteGamePlayDiagnosticMessage,
) : Runnable {

    override fun run() {
        SharkBiteGameModule.runPlayDiagnosticAnimation(module, gameBaseEntity, roundEntity, time, seatEntity, animationEntity, diagnosticMessage)
    }
}
