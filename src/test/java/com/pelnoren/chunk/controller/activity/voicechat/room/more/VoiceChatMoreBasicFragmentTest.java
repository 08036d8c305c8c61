package com.pelnoren.chunk.controller.activity.voicechat.room.more;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatMoreBasicFragmentTest {

    /**
     * The room's mode arrives before the page has its view (guess: four entries on top), then
     * changes to singer duel (two entries); when the page's view is made again it shows the
     * singer duel entries, not the guess ones.
     */
    @Test
    public void aRecreatedPageShowsTheCurrentModeNotTheFirstOne() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VoiceChatMoreBasicFragment page = new VoiceChatMoreBasicFragment();
        page.refreshRoomMoreDialogByModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.refreshRoomMoreDialogByModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel);

        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();

        RecyclerView top = page.requireView().findViewById(R.id.voiceChatMoreBasicFragment_top);
        assertEquals(2, top.getAdapter().getItemCount());
    }
}
