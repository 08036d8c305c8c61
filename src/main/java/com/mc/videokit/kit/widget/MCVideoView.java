/*
 * TextureView subclass whose three constructors chain down to the three-argument form; both video
 * widgets build on it.
 */
package com.mc.videokit.kit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class MCVideoView extends TextureView {
    public MCVideoView(Context context) {
        this(context, null);
    }

    public MCVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MCVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
