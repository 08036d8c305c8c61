package com.zbar.lib.decode;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class CaptureScanLineAnimation {
    public void setAnimation(View view) {
        // The view moves from half the parent height above to 1.1 parent heights down.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 1.1f);
        animation.setDuration(1500);
        // It repeats forever, each pass jumping back to the top.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        view.setAnimation(animation);
    }

    public void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
