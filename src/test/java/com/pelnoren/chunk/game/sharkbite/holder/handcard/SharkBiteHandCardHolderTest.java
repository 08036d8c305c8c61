package com.pelnoren.chunk.game.sharkbite.holder.handcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.SDCardConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharkBiteHandCardHolderTest {

    @Test
    public void selectedCardStaysRaisedByItsShareOfTheNewHeight() {
        // the storage paths the app's start sets up, where the card images are looked up
        SDCardConfig.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharkBiteHandCardHolder holder = new SharkBiteHandCardHolder(LayoutInflater.from(activity), new FrameLayout(activity), null);
        holder.preInitSize(100);
        holder.updateSelected(true, false);

        holder.preInitSize(200);

        assertEquals(-0.179f * 200, holder.root().getTranslationY(), 0.01f);
    }

    @Test
    public void cardDeselectedDuringItsRaiseAnimationComesDown() {
        SDCardConfig.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SharkBiteHandCardHolder holder = new SharkBiteHandCardHolder(LayoutInflater.from(activity), container, null);
        holder.attach(100, -1);
        shadowOf(Looper.getMainLooper()).idle();
        // animation frames come only as the clock is played on
        ShadowChoreographer.setPaused(true);
        holder.updateSelected(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        holder.updateSelected(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0f, holder.root().getTranslationY(), 0.01f);
    }
}
