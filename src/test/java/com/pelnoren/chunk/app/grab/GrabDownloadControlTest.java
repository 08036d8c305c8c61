package com.pelnoren.chunk.app.grab;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.party.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A queued song whose download cannot start (no valid media url) does not hold up the songs after it. */
@RunWith(RobolectricTestRunner.class)
public class GrabDownloadControlTest {

    @Test
    public void songThatCannotStartLetsTheNextOneRun() throws Exception {
        AppStart.mountStorage();
        List<Integer> completed = new ArrayList<>();
        GrabDownloadControl control = new GrabDownloadControl();
        control.setGrabInterceptor(new GrabAccompanyManager.IGrabInterceptor() {
            @Override
            public void onProgress(int songId, int current, int total) {
            }

            @Override
            public void onComplete(int songId, boolean isSuccess) {
                completed.add(songId);
            }
        });
        control.addTask(new GoldenMelodySongEntity(new JSONObject().put("songId", 11)));
        control.addTask(new GoldenMelodySongEntity(new JSONObject().put("songId", 12)));

        control.start("play-1");

        assertEquals(2, completed.size());
    }
}
