package com.pelnoren.chunk.app.widget;

import android.content.Context;

import com.pelnoren.chunk.app.widget.recycler.CenterLinearLayoutManager;

/**
 * LinearLayoutManager whose smooth scroll centres the item, as {@link CenterLinearLayoutManager}.
 */
public class CenterLayoutManager extends CenterLinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }
}
