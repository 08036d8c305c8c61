package com.pelnoren.chunk.controller.activity.mood.mooddetails;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A mood opened by its id loads its detail from the server and shows it. */
@RunWith(RobolectricTestRunner.class)
public class MoodDetailV2ActivityTest {

    @Test
    public void moodOpenedByIdLoadsItsDetail() throws Exception {
        Intent intent = new Intent(BaseApplication.getContext(), MoodDetailV2Activity.class);
        intent.putExtra("mood_id", "mood1");
        intent.putExtra("mood_detail_from", MoodDetailV2Type.FROM_CHORUS);
        MoodDetailV2Activity activity = Robolectric.buildActivity(MoodDetailV2Activity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.moodDetailV2Loading);
        AppStart.waitFor(() -> loading.getVisibility() != View.VISIBLE);

        // the detail replaced the loading state with the content; no error page
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.moodDetailV2NetError).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.moodDetailV2Back).getVisibility());
    }
}
