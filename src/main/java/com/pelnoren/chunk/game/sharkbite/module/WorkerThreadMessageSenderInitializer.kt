/*
 * Each invocation constructs and returns a new MessageSender through its no-argument constructor.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender

private object WorkerThreadMessageSenderInitializer : () -> MessageSender {
    override fun invoke(): MessageSender {
        return MessageSender()
    }

}
