package com.mc.makeupfilter;

import android.content.Context;

import com.mc.blend.BlendMode;
import com.mc.framecache.FrameCache;

/**
 * Makeup of the pupils (coloured lenses): the sequence frames are authored on the same face
 * template as the mask makeup and are drawn the same way.
 */
public class MakeupPupilFilter extends MakeupMaskFilter {

    public MakeupPupilFilter(Context context, FrameCache frames, BlendMode mode, float intensity) {
        super(frames, mode, intensity);
    }
}
