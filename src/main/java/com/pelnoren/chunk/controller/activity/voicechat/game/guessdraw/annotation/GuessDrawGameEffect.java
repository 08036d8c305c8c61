package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.annotation;

/**
 * 猜画音效
 */
public @interface GuessDrawGameEffect {
}
