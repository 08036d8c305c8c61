package com.pelnoren.chunk.controller.activity.mood.page.sing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The sing screen's top card plays its script's part of the demo song. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoodSingActivityTest {

    /** The user leaves the screen before the demo is ready; back, the demo plays from its part (5 s to 15 s), not from 0. */
    @Test
    public void aDemoReadiedWhileAwayPlaysItsPartOnReturn() {
        SignedInUser.signIn(1, false);
        // the demo song is 20 s long and takes 1 s to get ready
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 1_000));
        AppServerStandIn.answerNext("/v2/api/extract/home", "{\"scenarios\":[{\"scenarioId\":1,\"title\":\"Chorus\",\"content\":\"La la la\","
                + "\"startTime\":5000,\"endTime\":15000,\"demonstrateAudio\":{\"url\":\"http://127.0.0.1/demo/1\"}}]}");
        ActivityController<MoodSingActivity> screen = Robolectric.buildActivity(MoodSingActivity.class).setup();
        ViewPager2 pager = screen.get().findViewById(R.id.view_pager2_view);
        AppStart.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3
                && ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1) != null);

        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.resume();
        // a second of play: the card counts down the part's time left
        TextView left = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.mood_tv_singExampleRemainTimes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AppStart.waitFor(() -> left.getText().length() > 0);
        assertEquals(screen.get().getString(R.string.room_time_formatter, 8), left.getText().toString());
    }
}
