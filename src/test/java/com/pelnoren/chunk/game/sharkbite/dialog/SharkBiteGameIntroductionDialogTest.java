package com.pelnoren.chunk.game.sharkbite.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.SDCardConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shark bite introduction over a screen that is turned: the screen comes back without it, and without a crash. */
@RunWith(RobolectricTestRunner.class)
public class SharkBiteGameIntroductionDialogTest {

    @Test
    public void aTurnedScreenComesBackWithoutTheIntroduction() {
        // the storage paths the app's start sets up, where the game's pages are looked up
        SDCardConfig.init(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        SharkBiteGameIntroductionDialog.open(screen.get(), SharkBiteGameIntroductionDialog.Source.SHARK_BITE_HOME_PAGE, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("SharkBiteGameIntroductionDialog"));

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("SharkBiteGameIntroductionDialog"));
    }
}
