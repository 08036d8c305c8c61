/*
 * Pairs a fixed-capacity heap ByteBuffer, allocated once, with its own SampleInfo record.
 */
package com.mc.buffer;

import java.nio.ByteBuffer;

public final class SampleBuffer {
  public final ByteBuffer buffer;
  public final SampleInfo info;

  public SampleBuffer(int sizePerSample) {
    this.buffer = ByteBuffer.allocate(sizePerSample);
    this.info = new SampleInfo();
  }
}
