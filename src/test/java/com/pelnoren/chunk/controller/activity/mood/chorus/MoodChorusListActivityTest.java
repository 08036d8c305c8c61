package com.pelnoren.chunk.controller.activity.mood.chorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * On a chorus mood's page, "join chorus" fetches the chorus part of the mood from the server and
 * opens the chorus recording screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodChorusListActivityTest {

    @Test
    public void joinChorusOpensTheChorusRecording() throws Exception {
        Intent intent = new Intent(BaseApplication.getContext(), MoodChorusListActivity.class);
        intent.putExtra("mood_id", "mood1");
        MoodChorusListActivity activity = Robolectric.buildActivity(MoodChorusListActivity.class, intent).setup().get();
        AppStart.waitFor(() -> false, 1000);
        // the detail of a song mood (type 4) that is open for chorus (chorusStatus 1)
        activity.mPresenter.onMoodDetailSuccess(new BaseMoodInfo(new JSONObject(
                "{\"feedId\":\"mood1\",\"createTime\":1,\"type\":4,\"chorusStatus\":1,"
                        + "\"user\":{\"userId\":1,\"nickname\":\"Singer\"},\"beat\":{\"beatId\":7,\"name\":\"Song\"}}")));

        activity.findViewById(R.id.moodChorusListJoinChorus).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        AppStart.waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);

        assertNotNull(started[0]);
        assertEquals(ChorusMoodRecordActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
