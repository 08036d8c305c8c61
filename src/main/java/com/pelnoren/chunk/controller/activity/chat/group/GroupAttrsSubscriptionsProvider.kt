/*
 * Returns a new, empty LinkedBlockingQueue of data binding subscriptions each time it is invoked,
 * so each caller gets its own queue.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import java.util.concurrent.LinkedBlockingQueue

internal object GroupAttrsSubscriptionsProvider : () -> LinkedBlockingQueue<DataBindingSubscription> {
    override fun invoke() = LinkedBlockingQueue<DataBindingSubscription>()
}
