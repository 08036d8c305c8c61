/*
 * Carries the values needed to open a settlement page later: play id, display score, tacit users,
 * finished users and a reason code.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import java.util.ArrayList

/**
 * playId and tacitUsers may be null, while user must be non-null.
 */
data class DelayOpenSettlementPage(
        internal val playId: String?,
        internal val finishDisplayScore: Long,
        internal val tacitUsers: ArrayList<TacitUsersEntity>?,
        internal val user: ArrayList<GuessDrawFinishedUserEntity>,
        internal val reason: Int
)
