/*
 * Links one GuessSongMemberModel to one room subscriber. The link counts as ended as soon as the
 * model holds a different subscriber.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member.GuessSongMemberContract.IModel.GuessSongMemberModelRoomSubscriber

class RoomSubscription(observer: GuessSongMemberModel, subscriber: GuessSongMemberModelRoomSubscriber) : SubscriptionImpl<GuessSongMemberModel, GuessSongMemberModelRoomSubscriber>(observer, subscriber) {


    override fun isUnsubscribed(observer: GuessSongMemberModel, subscriber: GuessSongMemberModelRoomSubscriber): Boolean {
        return observer.mRoomSubscriber != subscriber
    }

    override fun unsubscribe(observer: GuessSongMemberModel, subscriber: GuessSongMemberModelRoomSubscriber) {
        // Clears the subscriber before cancelling the inner room subscription; isUnsubscribed then
        // reports true.
        observer.mRoomSubscriber = null
        observer.mInnerRoomSubscription?.unsubscribe()
        observer.mInnerRoomSubscription = null
    }
}
