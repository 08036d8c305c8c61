package com.mc.writer;

import com.mc.codec2.EncoderCodec;

/**
 * One encoding track of a recording: the encoder codec that takes the track's input.
 */
public final class Writer2 {
    public final EncoderCodec codec = new EncoderCodec();
}
