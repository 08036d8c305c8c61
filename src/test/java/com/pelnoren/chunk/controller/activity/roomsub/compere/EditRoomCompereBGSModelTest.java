package com.pelnoren.chunk.controller.activity.roomsub.compere;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.model.room.compere.CompereBGSResponseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background-sound page's model: the subscription the presenter takes from it. */
@RunWith(RobolectricTestRunner.class)
public class EditRoomCompereBGSModelTest {

    /** Subscribed, the handle reports not unsubscribed; after unsubscribe() it reports unsubscribed. */
    @Test
    public void theSubscriptionReportsUnsubscribedOnlyAfterUnsubscribe() {
        EditRoomCompereBGSContract.IModel.Subscriber subscriber = new EditRoomCompereBGSContract.IModel.Subscriber() {
            @Override public void onRequestBGSSucceed(CompereBGSResponseEntity response) { }
            @Override public void onRequestBGSFailed() { }
            @Override public void onSaveCollectBGSSucceed() { }
            @Override public void onSaveCollectBGSFailed(int errno, String errMsg) { }
        };
        Subscription subscription = new EditRoomCompereBGSModel().subscribe(subscriber);

        assertFalse(subscription.isUnsubscribed());
        subscription.unsubscribe();
        assertTrue(subscription.isUnsubscribed());
    }
}
