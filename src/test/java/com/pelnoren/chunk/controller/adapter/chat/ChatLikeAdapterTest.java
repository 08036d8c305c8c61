package com.pelnoren.chunk.controller.adapter.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo;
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
public class ChatLikeAdapterTest {

    /** A shorter like list replacing a shown one is laid out with only its own rows, without a crash. */
    @Test
    public void shorterLikeListShowsOnlyItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ChatLikeAdapter adapter = new ChatLikeAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setDataSource(likes(10));
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setDataSource(likes(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
    }

    private static List<FeedLikeInfo> likes(int count) {
        List<FeedLikeInfo> likes = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            BaseUserEntity liker = new BaseUserEntity(i, "Liker " + i, "", 1, 1, 0L, 0, 0L, 0, 0, 0);
            likes.add(new FeedLikeInfo(i, liker, "feed" + i, null, "", 0L, false));
        }
        return likes;
    }
}
