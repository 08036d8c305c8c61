package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

/**
 * The game phases whose dialogs the area keeps apart: prepare, draw (setting the subject), vote
 * and replay (the settled works).
 */
enum class GuessDrawProcessStatusEnum {
    PROCESS_PREPARE_COUNT,
    PROCESS_DRAW_COUNT,
    PROCESS_VOTE_COUNT,
    PROCESS_REPLAY_COUNT
}
