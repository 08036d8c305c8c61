package com.pelnoren.chunk.controller.adapter.mood.edit.dialogue;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoodEditDialogueComponentStyleAdapterTest {

    @Test
    public void moreStylesAreAnnouncedAsInsertedRows() {
        MoodEditDialogueComponentStyleAdapter adapter = new MoodEditDialogueComponentStyleAdapter(0, 0, 165f);
        adapter.setStyles(new MoodDialogueStyle[]{MoodDialogueStyle.NONE});
        final int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });

        adapter.setStyles(new MoodDialogueStyle[]{MoodDialogueStyle.NONE, MoodDialogueStyle.ORANGE, MoodDialogueStyle.SHIMMER});

        assertEquals(2, inserted[0]);
    }
}
