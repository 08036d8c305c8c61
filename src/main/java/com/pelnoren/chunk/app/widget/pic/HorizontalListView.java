package com.pelnoren.chunk.app.widget.pic;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sideways list of the picture pages; see {@link com.pelnoren.chunk.app.widget.HorizontalListView}.
 */
public class HorizontalListView extends com.pelnoren.chunk.app.widget.HorizontalListView {

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
