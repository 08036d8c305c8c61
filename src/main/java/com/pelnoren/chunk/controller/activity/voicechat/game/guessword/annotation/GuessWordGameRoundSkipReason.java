/*
 * Declares an empty annotation; it has no members and no target list.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation;

public @interface GuessWordGameRoundSkipReason {
}
