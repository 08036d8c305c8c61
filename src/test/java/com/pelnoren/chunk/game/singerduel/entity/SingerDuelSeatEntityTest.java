package com.pelnoren.chunk.game.singerduel.entity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingerDuelSeatEntityTest {

    @Test
    public void hpLostDuringTheGameReachesTheBoundViewAsADecrease() {
        SingerDuelSeatEntity seat = new SingerDuelSeatEntity(0, 1);
        final List<String> events = new ArrayList<>();
        seat.bind(SingerDuelSeatEntity.BIND_TYPE_HP, new SingerDuelSeatEntity.SingerDuelSeatBinder.HPBinder() {
            @Override
            public void onHPDecreased(int preHP, int curHP, int maxHP, boolean isGameProcess) {
                events.add("down " + preHP + ">" + curHP + "/" + maxHP);
            }

            @Override
            public void onHPIncreased(int preHP, int curHP, int maxHP, boolean isGameProcess) {
                events.add("up " + preHP + ">" + curHP + "/" + maxHP);
            }

            @Override
            public void onHPSynced(int curHP, int maxHP) {
                events.add("sync " + curHP + "/" + maxHP);
            }

            @Override
            public void onShouldDisplayHPStateChanged(boolean shouldDisplay) {
            }
        }, false);

        seat.initHPPoint(5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        seat.updateHPPoint(3, 5, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("sync 5/5", "down 5>3/5"), events);
        assertEquals(3, seat.getHp());
    }
}
