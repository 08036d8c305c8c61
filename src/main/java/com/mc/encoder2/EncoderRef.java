/*
 * Wraps a MediaEncoder as a TimedTask listener, adding no methods.
 */
package com.mc.encoder2;

import com.mc.scheduler.TimedTask;

public class EncoderRef implements TimedTask.Listener {

    public final MediaEncoder encoder;

    public EncoderRef(MediaEncoder encoder) {
        this.encoder = encoder;
    }

}
