/*
 * Receives progress updates as a float while a media merge runs.
 */
package com.mc.videokit.kit.merge.callback;

public interface MCMediaMergerCallback {


    void onMergeProgress(float progress);

}
