/*
 * Hands a room entity and its config between components. buildDataTransform stores them in a
 * static one-shot slot. The no-argument provideDataTransform returns that holder once and clears
 * the slot, so a second call returns null until the next build. The public overload only wraps the
 * given pair in a new holder and leaves the slot untouched.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room;

import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;

public final class VoiceChatRoomDataTransform {

    /**
     * Holds at most one pending holder; building twice before a provide overwrites the first.
     */
    private static DataTransformHolder mDataTransformHolder;

    /**
     * 暂存数据，由 {@link #provideDataTransform()} 取出一次后自行释放对象的引用
     *
     * @param room   房间实体引用
     * @param config 房间配置实体引用
     */
    static void buildDataTransform(VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config) {
        mDataTransformHolder = new DataTransformHolder(room, config);
    }

    static DataTransformHolder provideDataTransform() {
        DataTransformHolder holder = mDataTransformHolder;
        mDataTransformHolder = null;
        return holder;
    }

    /**
     * @param room   房间实体引用
     * @param config 房间配置实体引用
     * @return 新创建的 DataTransformHolder 实例
     */
    public static DataTransformHolder provideDataTransform(VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config) {
        return new DataTransformHolder(room, config);
    }

    /**
     * Immutable pair with final fields and a private constructor, so only the methods above create
     * instances.
     */
    public static class DataTransformHolder {

        public final VoiceChatRoomEntity room;
        public final VoiceChatRoomConfigEntity config;

        private DataTransformHolder(VoiceChatRoomEntity room, VoiceChatRoomConfigEntity config) {
            this.room = room;
            this.config = config;
        }
    }

}
