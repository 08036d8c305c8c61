package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.singsing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingingHolderTest {

    private static JSONObject snippet(int snippetId) throws Exception {
        return new JSONObject().put("snippetId", snippetId).put("beatId", 100 + snippetId).put("name", "song " + snippetId);
    }

    private static SingerDuelGameSelectSongEntity chosenSnippet(int snippetId, SingerDuelSeatEntity seat) throws Exception {
        SingerDuelGameSelectSongEntity entity = new SingerDuelGameSelectSongEntity(
                new JSONObject().put("selectedSeatNo", seat.getSeatIndex() + 1).put("snippet", snippet(snippetId)));
        entity.updateSelectedSeat(seat.getSeatIndex(), seat);
        return entity;
    }

    @Test
    public void tappingTheArrowOfTheNextSingerHintOpensTheSingQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoadImageUtils.initImageLoader(app);
        // seat 1 sings the first snippet of a limit card, seat 2 sings next
        SingerDuelSeatEntity singing = new SingerDuelSeatEntity(0, 1);
        singing.updateUser(new VoiceChatRoomMemberEntity(new BaseUserEntity(7, "singer", "", 0, 1, 0, 0, 0, 0, 0, 0), 1));
        SingerDuelSeatEntity next = new SingerDuelSeatEntity(1, 2);
        SingerDuelGameSelectSongEntity[] queue = {chosenSnippet(1, singing), chosenSnippet(2, next)};
        List<SingerDuelGameSelectSongEntity[]> opened = new ArrayList<>();
        FrameLayout container = new FrameLayout(app);
        SingingHolder holder = new SingingHolder(container, null, (seat, entities) -> opened.add(entities));
        holder.refreshSingingSeatAndSnippet(SingerDuelCard.buildCard(9, 600000, 1, 1), false, singing,
                new SingerDuelGameSingSelectSongPartEntity(snippet(1)), queue, -1);
        holder.attach();
        shadowOf(Looper.getMainLooper()).idle();

        View arrow = container.findViewById(R.id.singerDuelSingingHolder_iv_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();

        assertEquals(1, opened.size());
        assertEquals(1, opened.get(0).length);
        assertEquals(2, opened.get(0)[0].getPartEntity().getSnippetId());
    }
}
