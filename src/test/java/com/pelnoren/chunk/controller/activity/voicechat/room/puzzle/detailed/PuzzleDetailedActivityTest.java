package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A puzzle's answer records, in the detailed tab, loaded page by page as the user scrolls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PuzzleDetailedActivityTest {

    private static final String RECORDS = "/v3/api/room/puzzle/records";

    /** A full page of 20 answers, then a last page of 5: the list ends there and asks for no more pages. */
    @Test
    public void theLastShortPageOfAnswersEndsTheLoading() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PuzzleDetailedActivity.class)
                .putExtra("roomId", "2001").putExtra("puzzle_id", "p1");
        PuzzleDetailedActivity screen = Robolectric.buildActivity(PuzzleDetailedActivity.class, open).setup().get();

        AppServerStandIn.answerNext(RECORDS, records(1, 20));
        VoiceChatRoomActivityTest.tap(screen.findViewById(R.id.puzzleDetailedActivity_detailed));
        AppStart.waitFor(() -> shownCount(screen) == 20);
        assertEquals(20, shownCount(screen));

        AppServerStandIn.answerNext(RECORDS, records(21, 5));
        RecyclerView list = screen.findViewById(R.id.detailedFragment_pullToRefreshRecyclerView);
        // the user scrolls to the end of the first page: the next one is asked for
        list.scrollToPosition(19);
        AppStart.waitFor(() -> shownCount(screen) == 25);
        assertEquals(25, shownCount(screen));

        // the user scrolls on to the last answer
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppStart.waitFor(() -> "25".equals(AppServerStandIn.lastRequest(RECORDS).get("recordId")), 2_000);
        // the last page asked for is the one after answer 20
        assertEquals("20", AppServerStandIn.lastRequest(RECORDS).get("recordId"));
    }

    private static int shownCount(PuzzleDetailedActivity screen) {
        RecyclerView list = screen.findViewById(R.id.detailedFragment_pullToRefreshRecyclerView);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String records(int firstId, int count) {
        StringBuilder json = new StringBuilder("{\"puzzle\":{\"puzzleId\":\"p1\"},\"records\":[");
        for (int id = firstId; id < firstId + count; id++) {
            json.append(id == firstId ? "" : ",").append("{\"recordId\":").append(id).append(",\"content\":\"answer ").append(id)
                    .append("\",\"answerTime\":1700000000000,\"user\":{\"userId\":").append(100 + id).append(",\"nickname\":\"User ")
                    .append(id).append("\"}}");
        }
        return json.append("]}").toString();
    }
}
