/*
 * Declares an empty annotation with no members and unrestricted targets.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation;

public @interface GuessWordGameSubjectChangeReason {
}
