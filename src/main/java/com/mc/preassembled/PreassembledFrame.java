/*
 * A CachedFrame that takes its bitmap from the parser's resource loader using index and
 * resourceName. It returns the bitmap to that loader under the same index when recycled, which
 * lets FrameCache load frames without knowing where they come from.
 */
package com.mc.preassembled;

import android.graphics.Bitmap;

import com.mc.framecache.CachedFrame;
import com.mc.videokit.kit.preassembling.parser.MCPreassemblingGroupParser;

public class PreassembledFrame extends CachedFrame {
    public final int index;
    public final String resourceName;
    public final MCPreassemblingGroupParser parser;

    public PreassembledFrame(final MCPreassemblingGroupParser parser, final int index, final String resourceName) {
        this.parser = parser;
        this.index = index;
        this.resourceName = resourceName;
    }

    @Override
    public Bitmap createBitmap() {
        return this.parser.resourceLoader.loadResourceBitmap(this.index, this.resourceName);
    }

    @Override
    public void recycleBitmap(final Bitmap compiledBitmap) {
        this.parser.resourceLoader.recycleBitmap(this.index, compiledBitmap);
    }
}
