/*
 * Each call returns a new MessageSender, so every caller holds its own instance.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender

internal object WorkerThreadMessageSenderFactory : () -> MessageSender {
    override fun invoke(): MessageSender {
        return MessageSender()
    }
}
