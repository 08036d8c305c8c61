/*
 * Forwards room-enter messages to a single animation subscriber, passing on the message's
 * decoration id and sender. subscribe replaces any earlier subscriber, and the returned
 * subscription clears the shared field only while it still holds the current subscriber.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.model.room.BaseUserEntity;

public class RoomAnimationManager {

    private RoomAnimationSubscriber mSubscriber;

    public void handleEnterRoomMessage(RoomEnterMessage message) {
        // Read once, so an unsubscribe that runs in between cannot null it after the check.
        RoomAnimationSubscriber roomAnimationSubscriber = mSubscriber;
        if (roomAnimationSubscriber != null) {
            roomAnimationSubscriber.onNextEnterRoomAnim(message.getDecorationId(), message.getSender());
        }
    }

    public RoomAnimationSubscription subscribe(RoomAnimationSubscriber subscriber) {
        mSubscriber= subscriber;
        return new RoomAnimationSubscription(subscriber);
    }

    public interface RoomAnimationSubscriber {
        void onNextEnterRoomAnim(int decorationId, BaseUserEntity sender);
    }

    class RoomAnimationSubscription implements Subscription {
        private RoomAnimationSubscriber subscriber;

        public RoomAnimationSubscription(RoomAnimationSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            // True once this handle has been unsubscribed, when nobody is subscribed, or when a
            // later subscribe has replaced this subscriber.
            return subscriber == null
                    || mSubscriber == null
                    || subscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            RoomAnimationSubscriber subscr = subscriber;
            if (subscr == mSubscriber) {
                mSubscriber = null;
            }

            // Cleared even when another subscriber is current, so isUnsubscribed returns true
            // afterwards.
            subscriber = null;
        }
    }
}
