package com.pelnoren.chunk.controller.adapter.users.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.user.gift.SongRoomGiftDetailInfo;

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
public class SongRoomGiftDetailAdapterTest {

    /** Givers loaded again in fewer rows than shown are laid out anew, without a crash. */
    @Test
    public void giversLoadedAgainInFewerRowsAreShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SongRoomGiftDetailAdapter adapter = new SongRoomGiftDetailAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(givers(3));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setData(givers(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getChildCount());
    }

    private static List<SongRoomGiftDetailInfo> givers(int count) throws Exception {
        List<SongRoomGiftDetailInfo> givers = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            givers.add(new SongRoomGiftDetailInfo(new JSONObject().put("kdNum", 5).put("createTime", 1000L * i)
                    .put("user", new JSONObject().put("userId", i).put("nickname", "Giver" + i))));
        }
        return givers;
    }
}
