package com.pelnoren.chunk.controller.activity.groom.view.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoldenMelodyRoomScoreDisplaySucceedHolderTest {

    /**
     * The room's campaign area shows a score card, and the next card once the first has slid out;
     * the second card leaves the screen during its own slide-out, and its dismissal is still
     * reported.
     */
    @Test
    public void aScoreCardReportsItsDismissalEvenWhenItLeavesTheScreenDuringItsSlideOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        FrameLayout campaignArea = new FrameLayout(activity);
        page.addView(campaignArea);
        activity.setContentView(page);
        GoldenMelodyRoomScoreDisplaySucceedHolder first = new GoldenMelodyRoomScoreDisplaySucceedHolder(campaignArea);
        GoldenMelodyRoomScoreDisplaySucceedHolder second = new GoldenMelodyRoomScoreDisplaySucceedHolder(campaignArea);
        List<AbsGoldenMelodyRoomHolder> dismissed = new ArrayList<>();
        AbsGoldenMelodyRoomHolder.ActionCallback chain = new AbsGoldenMelodyRoomHolder.ActionCallback() {
            @Override public void onBeforeShowClearParentChildrenAction(AbsGoldenMelodyRoomHolder holder) { }
            @Override public void onAfterShownAction(AbsGoldenMelodyRoomHolder holder) { }
            @Override public void onBeforeDismissAction(AbsGoldenMelodyRoomHolder holder) { }
            @Override public void onAfterDismissedAction(AbsGoldenMelodyRoomHolder holder) {
                dismissed.add(holder);
                if (holder == first) second.show(true, null);
            }
        };
        first.show(true, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        first.dismiss(true, chain);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(first), dismissed);
        assertSame(second.mRootView, campaignArea.getChildAt(0));

        // the page goes away while the second card is sliding out
        second.dismiss(true, chain);
        page.removeView(campaignArea);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(first, second), dismissed);
    }
}
