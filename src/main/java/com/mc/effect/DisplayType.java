/*
 * Lists two display modes with labels; allValues returns a new array in declaration order.
 */
package com.mc.effect;

public enum DisplayType {
  TYPE_2D("2D"),
  TYPE_FULLSCREEN("Full");

  public final String label;

  private DisplayType(String localizedName) {
    this.label = localizedName;
  }

  public static DisplayType[] allValues() {
    return new DisplayType[]{TYPE_2D, TYPE_FULLSCREEN};
  }
}
