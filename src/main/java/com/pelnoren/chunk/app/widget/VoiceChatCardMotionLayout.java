/*
 * Keeps a progress value that can be set before the view is attached, and reapplies it when
 * attached only if it is exactly 1, so the layout can come back in its end state.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.motion.widget.MotionLayout;

public class VoiceChatCardMotionLayout extends MotionLayout {

    public VoiceChatCardMotionLayout(Context context) {
        super(context);
    }

    public VoiceChatCardMotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceChatCardMotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * -1 means no progress has been cached; setCacheProgress only stores the value and takes
     * effect at the next attach.
     */
    float cacheProgress = -1;

    public void setCacheProgress(float cacheProgress) {
        this.cacheProgress = cacheProgress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cached values other than 1 are ignored, so the motion stays at whatever progress the
        // superclass gives it on attach.
        if(cacheProgress>-1 && cacheProgress==1){
            setProgress(cacheProgress);
        }
    }
}
