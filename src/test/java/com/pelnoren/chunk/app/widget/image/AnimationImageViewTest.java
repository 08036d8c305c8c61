package com.pelnoren.chunk.app.widget.image;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationImageViewTest {

    @Test
    public void runningCheckLeavesTheAnimationRunning() {
        AnimationImageView view = new AnimationImageView(RuntimeEnvironment.getApplication());
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(Color.RED), 100);
        animation.addFrame(new ColorDrawable(Color.BLUE), 100);
        view.setImageDrawable(animation);
        view.start();

        assertTrue(view.isImgRunning());
        assertTrue(animation.isRunning());
    }
}
