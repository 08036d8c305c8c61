package com.pelnoren.chunk.app.widget.doodle;

/**
 * The colour strokes are painted with.
 */
public class DoodleColor {

    private final int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
