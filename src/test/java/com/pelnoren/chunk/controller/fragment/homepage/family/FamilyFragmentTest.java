package com.pelnoren.chunk.controller.fragment.homepage.family;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen's Family tab shows the page of the user's family with its two rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FamilyFragmentTest {

    /** The family's name and its two rooms side by side, each with its code and the family's nameplate in a row. */
    @Test
    public void familyTabShowsTheUsersFamilyWithItsTwoRooms() {
        SignedInUser.signIn(7, false);
        String family = "{\"familyId\":12,\"familyCode\":3312,\"name\":\"Night Owls\",\"level\":2,\"imGroupId\":\"family12\"}";
        AppServerStandIn.answerNext("/v2/api/user/family/info", "{\"family\":" + family + "}");
        AppServerStandIn.answerNext("/v2/api/family/information", "{\"family\":" + family + ",\"setting\":{\"maxMemberNum\":100,\"maxRoomNum\":3},"
                + "\"userFamilyInfo\":{\"familyId\":12,\"role\":\"member\"},\"buttonStatus\":1,\"boundRooms\":["
                + room(1, "normal", "", "Song Hall") + "," + room(2, "chatRoom", "chat", "Quiet Corner") + "]}");
        PelnoRenActivity activity = Robolectric.buildActivity(PelnoRenActivity.class).setup().get();
        activity.findViewById(R.id.homeTabFamily).performClick();
        View screen = activity.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(screen).contains("Quiet Corner"));
        shadowOf(Looper.getMainLooper()).idle();

        for (String text : new String[]{"Night Owls", "Song Hall", "8001", "Quiet Corner", "8002"}) {
            assertTrue(text, AppStart.showsWhole(screen, text));
        }
        RecyclerView rooms = activity.findViewById(R.id.familyHome_rv_familyRoomRecyclerView);
        assertTrue(rooms.getChildAt(1).getLeft() >= rooms.getChildAt(0).getRight());
        View plate = rooms.getChildAt(0).findViewById(R.id.familyNameplateView);
        View level = plate.findViewById(R.id.mTvFamilyNameplateLevel);
        View title = plate.findViewById(R.id.mTvFamilyNameplateTitle);
        View background = plate.findViewById(R.id.mTvFamilyNameplateBackground);
        assertTrue(plate.isShown() && AppStart.showsWhole(plate, "Owls"));
        assertTrue(plate.findViewById(R.id.mIvFamilyNameplateIcon).getRight() <= level.getLeft() && level.getRight() <= title.getLeft());
        assertTrue(background.getLeft() <= title.getLeft() && background.getRight() >= title.getRight());
    }

    private static String room(int id, String type, String mode, String name) {
        return "{\"roomId\":\"" + id + "\",\"roomCode\":" + (8000 + id) + ",\"roomType\":\"" + type + "\",\"playMode\":\"" + mode + "\",\"roomName\":\"" + name
                + "\",\"memberNum\":3,\"owner\":{\"userId\":" + (500 + id) + ",\"nickname\":\"Host\"},"
                + "\"family\":{\"familyId\":12,\"level\":2,\"nameplate\":{\"id\":1,\"text\":\"Owls\"}}}";
    }
}
