package com.pelnoren.chunk.controller.activity.mood.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The topics screen asks the server for the first page of topics and shows that there are none. */
@RunWith(RobolectricTestRunner.class)
public class TopicGatherActivityTest {

    @Test
    public void topicsScreenLoadsTheFirstPage() throws Exception {
        TopicGatherActivity activity = Robolectric.buildActivity(TopicGatherActivity.class).setup().get();
        long end = System.currentTimeMillis() + 8000;
        TextView empty = null;
        while ((empty == null || !empty.isShown()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            empty = activity.findViewById(R.id.tvEmpty);
        }

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.mood_publish_topic_empty), empty.getText().toString());
    }
}
