package com.zbar.lib.decode;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class CaptureScanLineAnimation {
    public void setAnimation(View view) {
        int y = 1;
        // Type 2 is RELATIVE_TO_PARENT: the view moves from half the parent height above to 1.1
        // parent heights down.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0, 2, -0.5f, 2, 1.1f);
        animation.setDuration(1500);
        // -1 repeats forever; mode 1 is RESTART, so each pass jumps back to the top.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(y);
        animation.setInterpolator(new LinearInterpolator());
        view.setAnimation(animation);
    }

    public void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
