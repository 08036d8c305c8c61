/*
 * Mutable holder of list position, offset and app-bar scroll, each starting at zero.
 */
package com.pelnoren.chunk.model;

public class ViewModelListPositionCache {

    public int position = 0;
    public int offset = 0;
    public int appBarScrollY = 0;
}
