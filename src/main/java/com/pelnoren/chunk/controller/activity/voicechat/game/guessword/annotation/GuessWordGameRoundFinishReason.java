/*
 * Declares a memberless annotation that places no restriction on its targets.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation;

public @interface GuessWordGameRoundFinishReason {
}
