/*
 * Abstract BitmapResource subtype with no added members, typing the LUT frames.
 */
package com.mc.lut;

import com.mc.cache.BitmapResource;

public abstract class LookupImage extends BitmapResource {
  public LookupImage() {
  }
}
