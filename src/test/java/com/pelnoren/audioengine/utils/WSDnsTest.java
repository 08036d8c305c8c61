package com.pelnoren.audioengine.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WSDnsTest {

    @Test
    public void aUrlWithoutAnRtmpLiveHostIsNotLookedUp() {
        assertEquals("", WSDns.rtmpHostUrlToIpUrl("http://push.example.com/live/room1"));
        assertEquals("", WSDns.rtmpHostUrlToIpUrl(null));
    }
}
