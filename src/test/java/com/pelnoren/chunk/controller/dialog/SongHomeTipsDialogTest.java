package com.pelnoren.chunk.controller.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The song home tips window over a screen that is turned: the screen comes back without it, and without a crash. */
@RunWith(RobolectricTestRunner.class)
public class SongHomeTipsDialogTest {

    @Test
    public void aTurnedScreenComesBackWithoutTheTipsWindow() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        SongHomeTipsDialog.make(screen.get(), "Join the chorus room?", null).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("SongHomeTipsDialog"));

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("SongHomeTipsDialog"));
    }
}
