package com.pelnoren.chunk.controller.adapter.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatChorusAdapterTest {

    /** A shorter chorus list replacing a shown one is laid out with only its own rows, without a crash. */
    @Test
    public void shorterChorusListShowsOnlyItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ChatChorusAdapter adapter = new ChatChorusAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setDataSource(choruses(10));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setDataSource(choruses(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
    }

    private static List<FeedChorusInfo> choruses(int count) {
        List<FeedChorusInfo> choruses = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            BaseUserEntity singer = new BaseUserEntity(i, "Singer " + i, "", 1, 1, 0L, 0, 0L, 0, 0, 0);
            choruses.add(new FeedChorusInfo(i, singer, "chorus" + i, "", 0L, false, false));
        }
        return choruses;
    }
}
