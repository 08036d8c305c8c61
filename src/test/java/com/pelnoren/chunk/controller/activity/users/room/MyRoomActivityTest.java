package com.pelnoren.chunk.controller.activity.users.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The party home's My room: the rooms the user runs, listed with their names, codes and family nameplates; a tapped one entered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyRoomActivityTest {

    @Test
    public void myRoomsListsTheRoomsAndEntersOne() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        AppServerStandIn.answerNext("/api/user/rooms/admins", "{\"rooms\":[" + room(1301, "normal", "", "Song Hall", "Owls") + ","
                + room(1302, "chatRoom", "chat", "Quiet Corner", null) + "]}");
        home.findViewById(R.id.partyHome_cl_myRoomView).performClick();
        MyRoomActivity rooms = AppStart.nextScreen(MyRoomActivity.class).get();
        View screen = rooms.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.showsWhole(screen, "Quiet Corner"));
        for (String text : new String[]{"Song Hall", "Owls", "1301", "Quiet Corner", "1302"}) {
            assertTrue(text, AppStart.showsWhole(screen, text));
        }
        RecyclerView list = rooms.findViewById(R.id.controlRoomFragment_recyclerView);
        View songHall = list.getChildAt(0).findViewById(R.id.rootView);
        assertTrue(songHall.findViewById(R.id.familyNameplateView).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.familyNameplateView).isShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        songHall.performClick();
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(RoomActivity2.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1301", AppServerStandIn.lastRequest("/api/room/members").get("roomId"));
    }

    /** Turned sideways, My room is built anew; the rooms it then loads are listed on the pages it shows. */
    @Test
    public void myRoomsAreListedAgainAfterTheScreenIsRebuilt() {
        AppStart.mountStorage();
        Activity home = AppStart.runStart(LogoActivity.class, PelnoRenActivity.class);
        AppServerStandIn.answerNext("/api/user/rooms/admins", "{\"rooms\":[" + room(1301, "normal", "", "Song Hall", null) + "]}");
        home.findViewById(R.id.partyHome_cl_myRoomView).performClick();
        ActivityController<MyRoomActivity> screen = AppStart.nextScreen(MyRoomActivity.class);
        AppStart.waitFor(() -> AppStart.showsWhole(screen.get().getWindow().getDecorView(), "Song Hall"));

        AppServerStandIn.answerNext("/api/user/rooms/admins", "{\"rooms\":[" + room(1302, "chatRoom", "chat", "Quiet Corner", null) + "]}");
        MyRoomActivity rebuilt = screen.recreate().get();
        AppStart.waitFor(() -> AppStart.showsWhole(rebuilt.getWindow().getDecorView(), "Quiet Corner"));
        assertTrue(AppStart.showsWhole(rebuilt.getWindow().getDecorView(), "Quiet Corner"));
    }

    private static String room(int id, String type, String mode, String name, String family) {
        return "{\"roomId\":\"" + id + "\",\"roomCode\":\"" + id + "\",\"type\":\"" + type + "\",\"playMode\":\"" + mode + "\",\"name\":\"" + name
                + "\",\"memberNum\":3,\"owner\":{\"userId\":" + (id + 500) + ",\"nickname\":\"Host\"}"
                + (family == null ? "" : ",\"family\":{\"familyId\":9,\"level\":2,\"nameplate\":{\"id\":1,\"text\":\"" + family + "\"}}") + "}";
    }
}
