package com.mc.marker2;

/**
 * The console of a ready animation, handed to its listener.
 */
public interface EmptyMarker {
}
