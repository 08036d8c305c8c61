package com.pelnoren.chunk.controller.activity.groom.home.fr.record.fr.adapter.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity.GoldenMelodySongPoolEntity;
import com.pelnoren.party.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoldenMelodyRecordOtherFragmentAdapterTest {

    /** A song pool with no reward pool lists every song, the first one in the first row. */
    @Test
    public void withoutARewardPoolTheFirstRowShowsTheFirstSong() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        GoldenMelodyRecordOtherFragmentAdapter adapter = new GoldenMelodyRecordOtherFragmentAdapter(null, null);
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.setData(Arrays.asList(
                new GoldenMelodySongPoolEntity(new JSONObject().put("songId", 7).put("name", "Moon River").put("score", 91)),
                new GoldenMelodySongPoolEntity(new JSONObject().put("songId", 8).put("name", "Blue Bayou").put("score", 88))), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        assertTrue(AppStart.textsOf(list.getChildAt(0)).contains("Moon River"));
        assertTrue(AppStart.textsOf(list.getChildAt(1)).contains("Blue Bayou"));
    }
}
