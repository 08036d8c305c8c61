package com.pelnoren.chunk.app.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GiftTrackViewTest {

    @Test
    public void countArrivingDuringExitKeepsTrackShown() {
        LoadImageUtils.initImageLoader(RuntimeEnvironment.getApplication());
        GiftTrackView track = new GiftTrackView(RuntimeEnvironment.getApplication());
        BaseUserEntity sender = new BaseUserEntity(1, "sender", "", 0, 1, 0, 0, 0, 0, 0, 0);
        BaseUserEntity singer = new BaseUserEntity(2, "singer", "", 0, 1, 0, 0, 0, 0, 0, 0);
        track.insert(sender, "", singer, RoomConfig.RoomSendGiftMode.SEND_ALL_MIC, 1);

        track.delete();
        track.update(2);

        assertEquals(View.VISIBLE, track.getVisibility());
        assertEquals(0f, track.getTranslationX(), 0f);
    }
}
