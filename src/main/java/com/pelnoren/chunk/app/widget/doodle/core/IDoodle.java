package com.pelnoren.chunk.app.widget.doodle.core;

/**
 * A drawing board (DoodleView), as its listeners are told of it.
 */
public interface IDoodle {
}
