/*
 * Declares an empty annotation type with no members or targets.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation;

public @interface GuessWordGamePageState {
}
