package com.pelnoren.chunk.app.widget.loopview;

/**
 * Loop listener interface
 */
public interface OnItemSelectedListener {
    /**
     * Called with the index of the item that became selected.
     */
    void onItemSelected(int index);
}
