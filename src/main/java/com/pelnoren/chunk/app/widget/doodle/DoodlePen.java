package com.pelnoren.chunk.app.widget.doodle;

/**
 * What a stroke does: paint, or rub out what was painted.
 */
public enum DoodlePen {
    DRAW,
    ERASER
}
