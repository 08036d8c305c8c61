/*
 * Lists five effect categories with display labels; allValues builds a fresh array on each call,
 * in declaration order.
 */
package com.mc.effect;

public enum EffectType2 {
  Makeup("Makeup"),
  ColorFilter("Filter"),
  Sticker("Sticker"),
  FaceReshape("Reshape"),
  FaceBeauty("Beauty");

  public final String label;

  private EffectType2(String localizedName) {
    this.label = localizedName;
  }

  public static EffectType2[] allValues() {
    return new EffectType2[]{Makeup, ColorFilter, Sticker, FaceReshape, FaceBeauty};
  }
}
