/*
 * Marker annotation with no members; it declares no retention or target.
 */
package com.pelnoren.chunk.app.lyric.dataset;

public @interface LyricType {
}
