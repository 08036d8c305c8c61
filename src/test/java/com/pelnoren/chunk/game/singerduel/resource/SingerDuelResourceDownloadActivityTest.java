package com.pelnoren.chunk.game.singerduel.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingerDuelResourceDownloadActivityTest {

    @Test
    public void opensFromTheApplicationContextInANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        // a room entry that holds only the application context (VoiceChatRoomRequest) opens the page
        SingerDuelResourceDownloadActivity.open(app, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SingerDuelResourceDownloadActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
