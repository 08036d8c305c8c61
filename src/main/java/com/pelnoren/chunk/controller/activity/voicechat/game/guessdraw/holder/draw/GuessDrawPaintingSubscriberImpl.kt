/*
 * An empty implementation of the painting subscriber interface; it adds no behaviour of its own.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

class GuessDrawPaintingSubscriberImpl : GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber {

}
