package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoldenMelodyRewardEntityTest {

    /** The song-pool reward group of the ranking answer is kept, as the champion and MVP ones are. */
    @Test
    public void songPoolRewardsAreKept() throws Exception {
        GoldenMelodyRewardEntity entity = new GoldenMelodyRewardEntity(new JSONObject(
                "{\"songPoolNum\":3,\"songPoolRewards\":{\"rewardList\":[{\"rewardId\":5}]}}"));

        assertEquals(1, entity.getPool().getRewardInfoList().size());
    }
}
