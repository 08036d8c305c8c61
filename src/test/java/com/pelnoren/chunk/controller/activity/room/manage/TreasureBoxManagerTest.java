package com.pelnoren.chunk.controller.activity.room.manage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.TreasureEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TreasureBoxManagerTest {

    /** The server reports no box left while the current one counts down: no more time updates follow. */
    @Test
    public void aSyncWithNoBoxLeftStopsTheCountdown() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        TreasureBoxManager manager = new TreasureBoxManager();
        manager.subscribe((TreasureBoxManager.TreasureBoxSubscriber) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TreasureBoxManager.TreasureBoxSubscriber.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        manager.init(new TreasureEntity(new JSONObject().put("treasureId", "t1").put("treasureType", "gold")
                .put("createTime", now - 60_000).put("prepareTime", now - 60_000).put("overdueTime", now + 3_600_000)), 1, 1, "room1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onTimeUpdated"));

        manager.syncServerTreasureBoxStatus(null, 0, 2);
        assertTrue(events.contains("onNoneMoreTreasureBox"));
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(events.contains("onTimeUpdated"));
    }
}
