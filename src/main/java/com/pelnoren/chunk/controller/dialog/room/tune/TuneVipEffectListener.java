/*
 * Declares callbacks telling a listener that a chosen VIP effect type or reverberation type cannot
 * be used.
 */
package com.pelnoren.chunk.controller.dialog.room.tune;

import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;

public interface TuneVipEffectListener {
    // VIP 音色不可用时回调
    void onVipToneUnusable(RoomEffectType type);
    // VIP 混响不可用时回调
    void onVipReverberationUnusable(RoomReverberationType reverberationType);
}
