/*
 * Supplies a fixed URI and the current on-screen bounds of a weakly held view.
 */
package com.pelnoren.chunk.controller.activity.image.tools;

import android.graphics.RectF;
import android.view.View;

import java.lang.ref.WeakReference;

public final class SimpleImageProviderDefaultImpl implements SimpleImageProvider{

    private final String uri;
    private final WeakReference<View> viewReference;

    private final RectF viewLocation;
    /**
     * Both objects are reused by every call, so the RectF returned earlier is overwritten by the
     * next call.
     */
    private final int[] outLocation;

    public SimpleImageProviderDefaultImpl(String uri, View v){
        this.uri = uri;
        this.viewReference = new WeakReference<>(v);

        viewLocation = new RectF();
        outLocation = new int[2];
    }

    @Override
    public String provideUri() {
        return uri;
    }

    @Override
    public RectF provideViewLocation() {
        // Reset first so that a view that has been collected yields an empty rectangle at the
        // origin.
        viewLocation.set(0f, 0f, 0f, 0f);
        final View v = viewReference.get();
        if(null != v){
            v.getLocationOnScreen(outLocation);
            viewLocation.set(outLocation[0], outLocation[1], outLocation[0] + v.getWidth(), outLocation[1] + v.getHeight());
        }
        return viewLocation;
    }
}
