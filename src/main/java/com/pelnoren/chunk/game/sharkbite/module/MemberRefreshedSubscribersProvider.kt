/*
 * Supplies a new empty LinkedBlockingQueue for member-changed subscribers on every invoke, so each
 * caller gets a separate thread-safe queue.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber

import java.util.concurrent.LinkedBlockingQueue

internal object MemberRefreshedSubscribersProvider: () -> LinkedBlockingQueue<SharkBiteGameMemberChangedSubscriber> {

    override fun invoke(): LinkedBlockingQueue<SharkBiteGameMemberChangedSubscriber> {
        return LinkedBlockingQueue()
    }

}
