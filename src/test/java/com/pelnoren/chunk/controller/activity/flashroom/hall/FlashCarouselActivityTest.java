package com.pelnoren.chunk.controller.activity.flashroom.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.FlashVerticalAnimationView;
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.TreeSet;

/**
 * From the home's flash entry the user enters the flash hall: it shows the round's beat and its
 * applicants that the server gives, and the messages the user sends in the hall.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashCarouselActivityTest {

    private static TreeSet<Integer> shownApplicants(FlashCarouselActivity hall) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (int id : new int[]{R.id.userAnimation1, R.id.userAnimation2, R.id.userAnimation3,
                R.id.userAnimation4, R.id.userAnimation5, R.id.userAnimation6}) {
            FlashVerticalAnimationView slot = hall.findViewById(id);
            if (slot.getVisibility() == View.VISIBLE) {
                ids.add(slot.getUserId());
            }
        }
        return ids;
    }

    /** The entries of the hall's chat list (made when the first message comes). */
    private static int chatCount(FlashCarouselActivity hall) {
        RecyclerView chat = hall.findViewById(R.id.flashChatHolder_tv_recyclerView);
        return chat == null ? 0 : chat.getAdapter().getItemCount();
    }

    @Test
    public void hallShowsTheRoundItsApplicantsAndTheMessagesSent() {
        SignedInUser.signIn(7, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        long now = FlashDuetRoomConfig.getServerTimeMillis();
        AppServerStandIn.answerNext("/v3/api/flashduet", "{\"lobbyId\":\"lobby77\",\"imGroupId\":\"g77\","
                + "\"pullAddr\":\"rtmp://127.0.0.1/lobby77\",\"memberNum\":5,\"isAvailableApply\":1,"
                + "\"currentRound\":{\"roundId\":\"r1\",\"applyNum\":2,\"roundStartTime\":" + now + ",\"roundEndTime\":" + (now + 120000)
                + ",\"applyStartTime\":" + now + ",\"applyEndTime\":" + (now + 60000)
                + ",\"matchStartTime\":" + (now + 60000) + ",\"matchEndTime\":" + (now + 70000)
                + ",\"beat\":{\"beatId\":9,\"beatName\":\"Bars Flash Tune\",\"singers\":[\"Barsa\"]},\"applyUsers\":["
                + "{\"userId\":201,\"nickname\":\"Ann\",\"portrait\":\"\"},{\"userId\":202,\"nickname\":\"Bo\",\"portrait\":\"\"}]},"
                + "\"nextRound\":{\"roundId\":\"r2\",\"roundStartTime\":" + (now + 120000) + ",\"roundEndTime\":" + (now + 240000) + "}}");
        // the home's flash entry
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(home).enterRoom(new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.FlashCarousel)
                .source("roomHome").build(), null);
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        ActivityController<FlashCarouselActivity> controller = Robolectric.buildActivity(FlashCarouselActivity.class, next[0]).setup();
        FlashCarouselActivity hall = controller.get();
        TextView beatName = hall.findViewById(R.id.btBeatName);
        AppStart.waitFor(() -> shownApplicants(hall).size() == 2);

        assertEquals("Bars Flash Tune", beatName.getText().toString());
        assertEquals("[201, 202]", shownApplicants(hall).toString());
        // the two applicants stand apart around the round's carousel
        Rect first = new Rect();
        Rect second = new Rect();
        for (int id : new int[]{R.id.userAnimation1, R.id.userAnimation2, R.id.userAnimation3,
                R.id.userAnimation4, R.id.userAnimation5, R.id.userAnimation6}) {
            View slot = hall.findViewById(id);
            if (slot.getVisibility() == View.VISIBLE) {
                slot.getGlobalVisibleRect(first.isEmpty() ? first : second);
            }
        }
        assertFalse(first.isEmpty() || second.isEmpty() || Rect.intersects(first, second));

        // sent from the hall's input bar
        hall.mPresenter.processTextInputFinished(true, "hello hall", null);
        hall.mPresenter.processTextInputFinished(true, "second hello", null);
        AppStart.waitFor(() -> chatCount(hall) == 2);

        assertEquals(2, chatCount(hall));
        assertTrue(hall.findViewById(R.id.btvFlashMobBottomSetting).getHeight() > 0);
        controller.pause().stop().destroy();
    }
}
