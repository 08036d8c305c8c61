/*
 * Empty model that satisfies the guess-draw root contract and holds no state.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw

class GuessDrawRootModel: GuessDrawRootContract.IModel
