package com.pelnoren.chunk.controller.adapter.room;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoiceRoomManagerAdapterTest {

    @Test
    public void secondRemovalOfTheSameRowAnnouncesNothing() {
        VoiceRoomManagerAdapter adapter = new VoiceRoomManagerAdapter();
        adapter.setData(Collections.singletonList(new BaseUserEntity(1, "a", "", 0, 1, 0, 0, 0, 0, 0, 0)), true);
        final int[] removed = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });

        // Delete tapped twice on the same row: both replies remove position 0.
        adapter.removeAt(0);
        adapter.removeAt(0);

        assertEquals(1, removed[0]);
    }
}
