package com.pelnoren.chunk.controller.adapter.users.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.gift.VoiceRoomGiftEntity;
import com.pelnoren.party.R;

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
public class IMGiftListAdapterTest {

    /** A further page after a short one, whose footer is shown, lists its senders after the first ones. */
    @Test
    public void furtherPageAfterTheFooterListsItsSenders() throws Exception {
        RecyclerView list = shownList();
        IMGiftListAdapter adapter = (IMGiftListAdapter) list.getAdapter();
        adapter.setVoiceData(senders("First", 3), true);
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setVoiceData(senders("Next", 20), false);
        shadowOf(Looper.getMainLooper()).idle();

        TextView name = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_nickName);
        assertEquals("Next1", name.getText().toString());
    }

    /** A first page loaded again with fewer senders than shown is laid out anew, without a crash. */
    @Test
    public void firstPageLoadedAgainInFewerRowsIsShown() throws Exception {
        RecyclerView list = shownList();
        IMGiftListAdapter adapter = (IMGiftListAdapter) list.getAdapter();
        adapter.setVoiceData(senders("First", 20), true);
        shadowOf(Looper.getMainLooper()).idle();

        adapter.setVoiceData(senders("Again", 2), true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getChildCount());
    }

    private static RecyclerView shownList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new IMGiftListAdapter(0));
        activity.setContentView(list);
        return list;
    }

    private static List<VoiceRoomGiftEntity> senders(String name, int count) throws Exception {
        List<VoiceRoomGiftEntity> senders = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            senders.add(new VoiceRoomGiftEntity(new BaseUserEntity(new JSONObject().put("userId", i).put("nickname", name + i)), 1000L * i));
        }
        return senders;
    }
}
