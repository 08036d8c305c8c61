package com.pelnoren.chunk.controller.adapter.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A room's ranking list, one row per user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RankingListAdapterTest {

    private static ArrayList<DetailedPresentRankUserEntity> users(int count) throws Exception {
        ArrayList<DetailedPresentRankUserEntity> users = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            users.add(new DetailedPresentRankUserEntity(new JSONObject().put("userId", i).put("nickname", "User " + i).put("portrait", "")));
        }
        return users;
    }

    /** A shown ranking refreshed with fewer users shows just those users, without a crash. */
    @Test
    public void rankingRefreshedWithFewerUsersShowsThem() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        RankingListAdapter ranking = new RankingListAdapter();
        list.setAdapter(ranking);
        screen.setContentView(list);
        ranking.setData(users(5));
        shadowOf(Looper.getMainLooper()).idle();

        ranking.setData(users(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
    }
}
