package com.pelnoren.chunk.controller.adapter.users.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserMoodListAdapterTest {

    /** Tapping mood 17 opens mood 17, not mood 7 listed before it. */
    @Test
    public void tappingAMoodOpensThatMood() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        UserMoodListAdapter adapter = new UserMoodListAdapter();
        List<Integer> opened = new ArrayList<>();
        adapter.setUserMoodHandListener(opened::add);
        list.setAdapter(adapter);
        activity.setContentView(list);

        adapter.setData(true, Arrays.asList(
                new BaseMoodInfo(new JSONObject().put("feedId", "7").put("createTime", 1700000000L)),
                new BaseMoodInfo(new JSONObject().put("feedId", "17").put("createTime", 1699990000L))));
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewById(R.id.UserMoodListAdapter_bg_iv2).performClick();

        assertEquals(Arrays.asList(1), opened);
    }
}
