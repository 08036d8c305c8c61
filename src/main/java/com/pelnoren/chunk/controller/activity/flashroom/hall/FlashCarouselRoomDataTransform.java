/*
 * Passes a FlashCarouselRoomEntity between two callers through one static slot: buildDataTransform
 * fills it, and the no-argument provideDataTransform takes it once. The public overload only wraps
 * a room and leaves the slot alone.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall;

import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;

public final class FlashCarouselRoomDataTransform {
    private static DataTransformHolder mDataTransformHolder;

    static void buildDataTransform(FlashCarouselRoomEntity room) {
        mDataTransformHolder = new DataTransformHolder(room);
    }

    static DataTransformHolder provideDataTransform() {
        DataTransformHolder dataTransformHolder = mDataTransformHolder;
        // Clearing the slot makes each build readable once; a second take returns null until the
        // next buildDataTransform.
        mDataTransformHolder = null;
        return dataTransformHolder;
    }

    public static DataTransformHolder provideDataTransform(FlashCarouselRoomEntity room) {
        return new DataTransformHolder(room);
    }

    public static class DataTransformHolder {

        public final FlashCarouselRoomEntity room;

        private DataTransformHolder(FlashCarouselRoomEntity room) {
            this.room = room;
        }
    };

}
