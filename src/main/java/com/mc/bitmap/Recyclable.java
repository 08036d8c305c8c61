/*
 * Marker interface with no methods, implemented by BitmapRecycler.
 */
package com.mc.bitmap;

public interface Recyclable {
}
