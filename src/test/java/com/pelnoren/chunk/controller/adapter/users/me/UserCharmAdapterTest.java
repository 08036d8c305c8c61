package com.pelnoren.chunk.controller.adapter.users.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.user.charm.CharmCharmsEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserCharmAdapterTest {

    /** Levels that come back empty clear the rows that were shown before. */
    @Test
    public void emptyLevelsClearTheShownRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        UserCharmAdapter adapter = new UserCharmAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.setCurrentUserCharm(320);
        adapter.setData(new ArrayList<>(Arrays.asList(
                new CharmCharmsEntity(new JSONObject().put("charm", 100)),
                new CharmCharmsEntity(new JSONObject().put("charm", 500)))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        adapter.setData(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getChildCount());
    }
}
