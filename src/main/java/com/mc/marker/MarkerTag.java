package com.mc.marker;

/**
 * Hears the progress of a long media operation (0 to 1) and answers whether it may go on.
 */
public interface MarkerTag {
    boolean onProgress(float progress);
}
