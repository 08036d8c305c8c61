/*
 * Callbacks for a gift entering a free track, replacing a shown gift, or all tracks clearing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

public interface GiftLoopLaunchTrackSubscriber<D> {

    void onInsert(D d, int trackIndex, Runnable runnable);

    void onReplace(D d, int trackIndex, Runnable runnable);

    void onClear();
}
