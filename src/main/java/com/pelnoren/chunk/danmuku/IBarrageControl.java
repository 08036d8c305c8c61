/*
 * Creates danmaku items and sends them to a display, with a readiness callback.
 */
package com.pelnoren.chunk.danmuku;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IBarrageControl {

    void sendBarrage(BaseDanmaku danmaku);

    BaseDanmaku provideBaseDanmaku();

    interface PreparedCallback {
        void onPrepared(IBarrageControl control);
    }
}
