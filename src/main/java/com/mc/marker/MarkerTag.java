package com.mc.marker;

/**
 * Marker interface with no members.
 */
public interface MarkerTag {
}
