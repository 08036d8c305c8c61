package com.pelnoren.chunk.controller.activity.room.tools;

import static org.junit.Assert.assertNull;

import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomDuetSectionStatisticsModuleTest {

    /**
     * The anchor's duet is first tracked when its song is past the start of every section (the
     * room is joined near its end): a deputy who joins then finds no even section still to come,
     * not one sung long before.
     */
    @Test
    public void aSongFirstTrackedPastItsLastSectionHasNoSectionLeftForADeputy() {
        LyricDuetSection[] sections = {
                new LyricDuetSection(0, false, 0, 1, 0, 4000),
                new LyricDuetSection(1, true, 2, 3, 5000, 8000),
                new LyricDuetSection(2, false, 4, 5, 9000, 12000),
        };
        RoomDuetSectionStatisticsModule module = new RoomDuetSectionStatisticsModule("task9", 2, 2, sections, 3, 2000);
        module.processStreamProgressUpdated(13000, true);
        module.updateDuetDeputy("task9", "duet1", 1);
        assertNull(module.findNextSection(false, true));
    }
}
