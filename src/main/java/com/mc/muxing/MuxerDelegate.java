package com.mc.muxing;

/**
 * What a Muxer writes through.
 */
public interface MuxerDelegate {
}
