package com.pelnoren.chunk.app.widget.doodle.core;

/**
 * An item on a drawing board that can be picked out (selected).
 */
public interface IDoodleSelectableItem {
}
