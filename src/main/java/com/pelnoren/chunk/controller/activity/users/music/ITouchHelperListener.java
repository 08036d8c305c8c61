package com.pelnoren.chunk.controller.activity.users.music;

/**
 * Told by the list's ItemTouchHelper while an item is dragged to a new place.
 */
public interface ITouchHelperListener {

    /**
     * The dragged item moved one step, from fromPosition to toPosition.
     */
    void onItemMoveChange(int fromPosition, int toPosition);

    /**
     * The drag ended.
     */
    void onMoveFinish();
}
