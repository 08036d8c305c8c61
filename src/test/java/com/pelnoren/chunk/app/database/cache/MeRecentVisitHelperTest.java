package com.pelnoren.chunk.app.database.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two accounts on one device visited the same room; one removes it from its recent list. */
@RunWith(RobolectricTestRunner.class)
public class MeRecentVisitHelperTest {

    @Test
    public void deleteRemovesOnlyTheSignedInUsersRow() {
        MeRecentVisitHelper helper = MeRecentVisitHelper.getHelper();
        for (int user : new int[]{2002, 1001}) {
            BaseUserConfig.ins().setUserId(String.valueOf(user));
            helper.insert(new RecentlyRoomInfo().setRoomId("r1").setVisitUserId(user));
        }

        assertTrue(helper.delete("r1"));
        assertEquals(0, helper.requestRecentLyRoom("1001", 20L, 0L).size());
        assertEquals(1, helper.requestRecentLyRoom("2002", 20L, 0L).size());
    }
}
