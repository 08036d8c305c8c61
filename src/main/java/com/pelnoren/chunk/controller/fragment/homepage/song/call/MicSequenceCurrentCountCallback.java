/*
 * Push-style callback that receives a single int count value.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.call;

public interface MicSequenceCurrentCountCallback {

    void currentCount(int count);
}
