package com.pelnoren.chunk.controller.adapter.room.duet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;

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
public class DuetAppliedUsersAdapterTest {

    private static List<DuetAppliedUserEntity> users(int count) throws Exception {
        List<DuetAppliedUserEntity> users = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            users.add(new DuetAppliedUserEntity(new JSONObject().put("userId", id).put("nickname", "user" + id)));
        }
        return users;
    }

    /** The applied users list, handed a shorter list, shows just those users without a crash. */
    @Test
    public void shorterListReplacesTheShownUsers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        DuetAppliedUsersAdapter adapter = new DuetAppliedUsersAdapter(null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.refresh(users(4));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.refresh(users(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
    }
}
