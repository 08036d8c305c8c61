package com.mc.decoder;

import com.mc.codec2.MediaCodecDecoder;

/**
 * The decoder a player drives.
 */
public final class DecoderEngine {
    public final MediaCodecDecoder decoder = new MediaCodecDecoder();
}
