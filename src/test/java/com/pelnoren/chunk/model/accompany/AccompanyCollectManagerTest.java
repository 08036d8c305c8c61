package com.pelnoren.chunk.model.accompany;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Songs collected one after another all stay collected.
 */
@RunWith(RobolectricTestRunner.class)
public class AccompanyCollectManagerTest {

    @Test
    public void twoQuickCollectsKeepBothIds() {
        AccompanyCollectManager.ins().clear();
        ShadowLooper.idleMainLooper();
        AccompanyCollectManager manager = AccompanyCollectManager.ins();

        manager.addCollectedAccompanyId(31);
        manager.addCollectedAccompanyId(32);
        ShadowLooper.idleMainLooper();

        assertTrue(manager.isAccompanyCollected(31));
        assertTrue(manager.isAccompanyCollected(32));
    }
}
