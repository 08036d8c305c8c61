package com.pelnoren.chunk.controller.adapter.users.party;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.home.SearchUserEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyPartyAdapterTest {

    private static List<SearchUserEntity> parties(int count) {
        List<SearchUserEntity> parties = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            parties.add(new SearchUserEntity((JSONObject) null));
        }
        return parties;
    }

    /** My parties, refreshed to fewer parties than shown, lists just those without a crash. */
    @Test
    public void refreshWithFewerPartiesShowsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MyPartyAdapter adapter = new MyPartyAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(parties(3));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setData(parties(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getChildCount());
    }
}
