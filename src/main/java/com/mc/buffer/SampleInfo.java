/*
 * Mutable holder for one sample's flags, offset, length and presentation time.
 */
package com.mc.buffer;

public final class SampleInfo {
  public int flags;
  public int offset;
  public int length;
  public long presentationTime;

  public SampleInfo() {
  }
}
