/*
 * Tracks which user ids are currently speaking and tells subscribers only when the room as a whole
 * switches between someone speaking and nobody speaking. Each update changes the set of speakers,
 * compares "any speaker" before and after, and sends onAudioChanged only if that changed.
 * subscribe sends the current state to a new subscriber at once and then adds it to the queue. The
 * returned subscription removes it from the queue. reset notifies false if the set was not empty,
 * while release clears everything silently.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import android.util.SparseBooleanArray

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

import java.util.concurrent.LinkedBlockingQueue

/**
 * 麦上成员声音状态管理组件
 */
class MemberAudioModule {

    /**
     * Holds only user ids that are speaking, so size() > 0 is the room-wide "someone is speaking"
     * flag.
     */
    private val speakingUsers: SparseBooleanArray by lazy {
        SparseBooleanArray()
    }

    private val memberAudioSubscribers: LinkedBlockingQueue<MemberAudioSubscriber> by lazy {
        LinkedBlockingQueue<MemberAudioSubscriber>()
    }

    /**
     * Sends false only when there were speakers, so subscribers never see a repeated false.
     */
    fun reset() {
        val preIsSpeaking = speakingUsers.size() > 0
        speakingUsers.clear()
        if (preIsSpeaking) {
            memberAudioSubscribers.forEach { subscriber -> subscriber.onAudioChanged(false) }
        }
    }

    /**
     * For example, with an empty set, user 5 true gives false→true and a notify. User 7 true stays
     * true with no notify. User 5 false leaves 7, so it stays true with no notify.
     */
    fun updateMemberAudio(userId: Int, isSpeaking: Boolean) {
        var currentIsSpeaking = false
        val preIsSpeaking = speakingUsers.size() > 0
        if (isSpeaking) {
            if (!speakingUsers.get(userId, false)) {
                speakingUsers.append(userId, true)
                currentIsSpeaking = true
            } else {
                currentIsSpeaking = preIsSpeaking
            }
        } else {
            // get without a default returns false for an absent id, so removing a user who is not
            // in the set changes nothing.
            if (speakingUsers.get(userId)) {
                speakingUsers.delete(userId)
                currentIsSpeaking = speakingUsers.size() > 0
            } else {    // 本来就是不说话状态
                currentIsSpeaking = preIsSpeaking
            }
        }
        if (preIsSpeaking != currentIsSpeaking) {
            memberAudioSubscribers.forEach { subscriber -> subscriber.onAudioChanged(currentIsSpeaking) }
        }
    }

    fun subscribe(s:MemberAudioSubscriber):Subscription {
        // Sent before the subscriber is queued, so it gets the current state exactly once and not
        // a second time through this call.
        s.onAudioChanged(speakingUsers.size() > 0)
        memberAudioSubscribers.offer(s)
        return MemberAudioSubscription(this, s)
    }

    fun release() {
        speakingUsers.clear()
        memberAudioSubscribers.clear()
    }

    class MemberAudioSubscription(module:MemberAudioModule, subscriber:MemberAudioSubscriber):SubscriptionImpl<MemberAudioModule, MemberAudioSubscriber>(module, subscriber) {

        override fun isUnsubscribed(observer: MemberAudioModule, subscriber: MemberAudioSubscriber): Boolean {
            return !observer.memberAudioSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: MemberAudioModule, subscriber: MemberAudioSubscriber) {
            observer.memberAudioSubscribers.remove(subscriber)
        }

    }

    interface MemberAudioSubscriber {

        fun onAudioChanged(isSpeaking: Boolean)

    }

}
