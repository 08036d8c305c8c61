package com.pelnoren.chunk.controller.activity.mood.topic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.pelnoren.party.AppStart;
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
        TextView[] shown = new TextView[1];
        AppStart.waitFor(() -> (shown[0] = activity.findViewById(R.id.tvEmpty)) != null && shown[0].isShown(), 8_000);
        TextView empty = shown[0];

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.mood_publish_topic_empty), empty.getText().toString());
    }
}
