package com.pelnoren.chunk.model.mood.record.chorus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An unassigned line that only got the switch bit from its neighbour still belongs to the
 * empty-line singer.
 */
public class ChorusCharacterModuleTest {

    @Test
    public void switchBitOnlyLineCountsForTheEmptyLineSinger() {
        // Empty lines are sung by the source (FLAG_SOURCE = 1).
        ChorusCharacterModule module = new ChorusCharacterModule(3, 1);
        module.changeDestinationSing(1, false);

        assertEquals(2, module.querySourceSingLineCount(false));
        assertEquals(1, module.queryDestinationSingLineCountBeforeLineCount(3, false));
    }
}
