package com.pelnoren.chunk.controller.fragment.guess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guess-word tips window, closed with the back key, lets the next hint of the screen show. */
@RunWith(RobolectricTestRunner.class)
public class GuessSynopsisDialogFragmentTest {

    @Test
    public void aLoadingHintShowsAfterTheTipsAreClosedWithBack() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuessSynopsisDialogFragment.open(screen);
        shadowOf(Looper.getMainLooper()).idle();
        GuessSynopsisDialogFragment tips = (GuessSynopsisDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");

        tips.requireDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // the loading hint of, e.g., entering a room has the lowest priority
        try {
            assertTrue(DialogHint.makeLoadingDialog(screen).priority(-1).show());
        } finally {
            // the hint manager outlives the test: the next start must not meet this screen's hint
            DialogHint.hideOwnDialog(screen);
        }
    }
}
