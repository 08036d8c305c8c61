package com.pelnoren.chunk.app.base;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A holder whose view was taken off the window has been torn down and hears no later lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class BaseHolderTest {

    @Test
    public void holderTakenOffTheWindowIsNotStoppedAgain() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        int[] stops = {0};
        BaseHolder holder = new BaseHolder(activity, container) {
            @Override
            protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
                return new View(activity);
            }

            @Override
            protected void onViewStopped(View contentView) {
                stops[0]++;
            }
        };
        holder.attach();

        ((ViewGroup) container.getParent()).removeView(container);
        assertEquals(1, stops[0]);

        controller.pause().stop();
        assertEquals(1, stops[0]);
    }
}
