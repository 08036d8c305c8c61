/*
 * Declares an empty marker annotation with no members or target restriction.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation;

public @interface GuessWordGameEffect {
}
