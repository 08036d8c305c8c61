/*
 * Declares callbacks for the push side of a stream (start, progress, finish, error, per-sentence
 * score) and for pull-side progress, plus a Subscription handle that links one subscriber to a
 * RoomManager. The handle reports itself unsubscribed once the manager is gone or no longer
 * subscribes this subscriber, and unsubscribe asks the manager to drop it.
 */
package com.pelnoren.chunk.controller.activity.room.subscriber;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;

import java.lang.ref.WeakReference;

public interface VieAudioSubscriber {

    void onViePushStart(int length);

    void onViePushProgressChanged(int position, int max);

    void onViePushFinish();

    void onViePushError();

    void onViePushMidiScore(float record, float total, float grade, int sentence);

    void onViePullProgressChanged(int position, int max, int oldPosition);

    class VieAudioSubscription implements Subscription {

        /**
         * Held weakly, so the handle does not keep the manager reachable; every use must check for
         * null.
         */
        private final WeakReference<RoomManager> mManagerRef;
        private final VieAudioSubscriber mSubscriber;

        public VieAudioSubscription(RoomManager manager, VieAudioSubscriber subscriber) {
            mManagerRef = new WeakReference<>(manager);
            mSubscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            RoomManager roomManager = mManagerRef.get();
            // A collected manager counts as unsubscribed, the same as a dropped subscriber.
            return roomManager == null || !roomManager.isSubscribing(mSubscriber);
        }

        @Override
        public void unsubscribe() {
            RoomManager roomManager = mManagerRef.get();
            if (roomManager != null) {
                // With the manager already collected there is nothing to remove, so this does
                // nothing.
                roomManager.unsubscribeVieStream(mSubscriber);
            }
        }
    }
}
