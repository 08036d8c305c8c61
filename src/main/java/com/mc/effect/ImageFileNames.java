/*
 * Builds PNG file names from an index zero-padded to three digits: 7 gives image_007.png, 42 gives
 * image_042.png and 999 gives image_999.png, while any index above 999 throws
 * IllegalStateException.
 */
package com.mc.effect;

public final class ImageFileNames {
  public static String imageFileName(int index) {
    if (index > 999) {
      throw new IllegalStateException("index must not large than 999!");
    } else {
      String numString = String.valueOf(index);
      StringBuilder fileName = new StringBuilder();
      fileName.append("image_");
      if (numString.length() == 0) {
        fileName.append("000");
      } else if (numString.length() == 1) {
        fileName.append("00");
      } else if (numString.length() == 2) {
        fileName.append("0");
      }

      fileName.append(numString).append(".png");
      return fileName.toString();
    }
  }
}
