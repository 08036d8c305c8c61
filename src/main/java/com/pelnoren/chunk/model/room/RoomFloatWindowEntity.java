/*
 * Pairs an image URL with a click callback for a room floating window; both fields are final and
 * set once in the constructor.
 */
package com.pelnoren.chunk.model.room;

public class RoomFloatWindowEntity {
    public final String imageUrl;
    public final RoomFloatWindowAction action;

    public RoomFloatWindowEntity(String imageUrl, RoomFloatWindowAction action) {
        this.imageUrl = imageUrl;
        this.action = action;
    }

    public interface RoomFloatWindowAction{
        void onFloatWindowItemClicked(int width, int height, int viewWidth, int viewHeight);
    }
}
