package com.pelnoren.chunk.controller.activity.flashroom.common.holders.emote;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashDuetEmoteHolderTest {

    @Test
    public void aSecondRoomShowsTheStoredEmotesWithOneMoreButton() throws Exception {
        JSONArray emotes = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            emotes.put(new JSONObject().put("emoteId", "e" + i).put("type", "gif").put("cover", ""));
        }
        HelperUtils.getHelperAppInstance().setFlashDuetRoomEmoteJson(new JSONObject().put("version", 1).put("emotes", emotes).toString());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView row = new RecyclerView(activity);
        FlashDuetEmoteHolder holder = new FlashDuetEmoteHolder(activity, row);
        String source = RoomConfig.RoomTypeEnum.FlashDuet.type;

        holder.onReceiveEmoteParameter("duet1", source);
        holder.onReceiveEmoteParameter("duet2", source);

        // the three stored emotes and the "more" button, as in the first room
        assertEquals(4, row.getAdapter().getItemCount());
    }
}
