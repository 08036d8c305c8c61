/*
 * Lists two face features with labels; allValues returns a fresh array each call.
 */
package com.mc.effect;

public enum FaceFeature {
  Mask("Mask"),
  Pupil("Pupil");

  public final String label;

  private FaceFeature(String localizedName) {
    this.label = localizedName;
  }

  public static FaceFeature[] allValues() {
    return new FaceFeature[]{Mask, Pupil};
  }
}
