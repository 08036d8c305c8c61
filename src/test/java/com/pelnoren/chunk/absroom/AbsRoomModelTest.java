package com.pelnoren.chunk.absroom;

import static org.junit.Assert.assertFalse;

import com.pelnoren.chunk.controller.activity.groom.model.GoldenMelodyRoomModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsRoomModelTest {

    /** With barrages closed and stickers still cared for, the model tells barrages are not cared for. */
    @Test
    public void closedBarragesAreToldAsNotCaredFor() {
        GoldenMelodyRoomModel model = new GoldenMelodyRoomModel();
        model.init(RuntimeEnvironment.getApplication(), null, 0, 0, 0, 0);
        try {
            model.requestCloseBarrages();
            assertFalse(model.provideIsCareBarrages());
        } finally {
            model.release(false);
        }
    }
}
