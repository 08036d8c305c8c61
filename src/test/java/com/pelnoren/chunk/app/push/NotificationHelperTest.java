package com.pelnoren.chunk.app.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two notifications opening the same link each keep their own notice id. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void olderNotificationKeepsItsNoticeId() {
        Context context = RuntimeEnvironment.getApplication();
        Pair<PendingIntent, PendingIntent> first = NotificationHelper.Simple.createIntentPair(context, "https://example.com/a", "notice-1");
        NotificationHelper.Simple.createIntentPair(context, "https://example.com/a", "notice-2");

        assertEquals("notice-1", shadowOf(first.first).getSavedIntent().getStringExtra("noticeId"));
    }
}
