package com.pelnoren.chunk.controller.activity.vocal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The vocal lessons home loads the lesson lists from the server and shows the page, leaving out
 * the sections that have no lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class VocalMainActivityTest {

    @Test
    public void lessonsHomeLoadsTheLessonLists() throws Exception {
        VocalMainActivity activity = Robolectric.buildActivity(VocalMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the lessons page of the fragment (the activity's frame has the same id)
        View content = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.root_view);
        long end = System.currentTimeMillis() + 8000;
        while ((content.getVisibility() != View.VISIBLE
                || activity.findViewById(R.id.all_vocal_layout).getVisibility() != View.GONE)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.all_vocal_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recommend_layout).getVisibility());
    }
}
