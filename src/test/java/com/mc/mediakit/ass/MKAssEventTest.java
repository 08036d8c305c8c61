package com.mc.mediakit.ass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Dialogue times are written as h:mm:ss.cc with two-digit seconds. */
public class MKAssEventTest {

    @Test
    public void padsSecondsBelowTen() {
        assertEquals("00:00:05.50", new MKAssEvent().getTimeString(5.5f));
    }
}
