package com.pelnoren.chunk.controller.activity.users.me.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Me > details > personalized > order: the page that reorders the user's personalized labels. */
@RunWith(RobolectricTestRunner.class)
public class SequencePersonalitiesActivityTest {

    /** The screen turns while the page is open: the page stays, with the user's two labels. */
    @Test
    public void aTurnedScreenKeepsThePageWithItsLabels() throws Exception {
        ArrayList<TagItemEntity> labels = new ArrayList<>();
        labels.add(new TagItemEntity(new JSONObject("{\"itemId\":1,\"title\":\"Night owl\"}"), Color.BLACK));
        labels.add(new TagItemEntity(new JSONObject("{\"itemId\":3,\"title\":\"Gamer\"}"), Color.BLACK));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SequencePersonalitiesActivity.class)
                .putParcelableArrayListExtra("personalities", labels);
        ActivityController<SequencePersonalitiesActivity> page = Robolectric.buildActivity(SequencePersonalitiesActivity.class, start).setup();

        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.get().isFinishing());
        ViewGroup shown = page.get().findViewById(R.id.sequencePersonalitiesActivity_dsstfl_content);
        assertEquals(List.of("Night owl", "Gamer"), AppStart.textsOf(shown));
    }
}
