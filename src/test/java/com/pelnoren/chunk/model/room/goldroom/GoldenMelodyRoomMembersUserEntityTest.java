package com.pelnoren.chunk.model.room.goldroom;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoldenMelodyRoomMembersUserEntityTest {

    private static GoldenMelodyRoomMembersUserEntity member(int passed, int highest) throws Exception {
        return new GoldenMelodyRoomMembersUserEntity(new JSONObject()
                .put("userId", 7).put("nickname", "ann")
                .put("grabPassedTimes", passed).put("highestScore", highest));
    }

    @Test
    public void aNewPassWithALowerScoreKeepsTheHighestScore() throws Exception {
        GoldenMelodyRoomMembersUserEntity shown = member(1, 90);

        shown.update(member(2, 60));

        assertEquals(2, shown.getGrabPassedTimes());
        assertEquals(90, shown.getHighestScore());
    }
}
