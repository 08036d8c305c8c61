package com.pelnoren.chunk.controller.adapter.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.room.RoomCollectionUserEntity;
import com.pelnoren.party.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** The room's collectors list, a date header before each day's collectors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoomCollectionAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RoomCollectionAdapter adapter = new RoomCollectionAdapter(activity);
    private final RecyclerView list = new RecyclerView(activity);

    private static ArrayList<RoomCollectionUserEntity> users(String... nicknames) throws Exception {
        ArrayList<RoomCollectionUserEntity> users = new ArrayList<>();
        for (String nickname : nicknames) {
            users.add(new RoomCollectionUserEntity(new JSONObject().put("userId", users.size() + 1)
                    .put("nickname", nickname).put("createTime", 1_700_000_000_000L)));
        }
        return users;
    }

    private void show(ArrayList<RoomCollectionUserEntity> firstPage) {
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(firstPage);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A further page of the same day shows its last collector in the last row. */
    @Test
    public void furtherPageShowsItsCollectorsInTheirRows() throws Exception {
        show(users("Ann"));

        adapter.appendData(users("Bob", "Cid"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppStart.textsOf(list.findViewHolderForAdapterPosition(3).itemView).contains("Cid"));
    }

    /** Pulling to refresh shows each collector once, not the old rows again. */
    @Test
    public void refreshShowsEachCollectorOnce() throws Exception {
        show(users("Ann"));

        adapter.setData(users("Ann"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Collections.frequency(AppStart.textsOf(list), "Ann"));
    }
}
