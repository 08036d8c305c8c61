package com.pelnoren.chunk.controller.activity.groom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.grab.GrabNameGenerator;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GoldenMelodyRoomActivityTest {

    @Test
    public void styleChosenOnTheHomeOpensTheModeSelectionWithThatStylesMatchability() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Application app = RuntimeEnvironment.getApplication();
        GoldenMelodyHomeStyleEntity style = new GoldenMelodyHomeStyleEntity(new JSONObject()
                .put("styleId", 3).put("name", "Classics").put("isMatchable", 0));

        GoldenMelodyRoomActivity.intoRoom(app, style);
        Intent next = shadowOf(app).getNextStartedActivity();
        GoldenMelodyRoomActivity activity = Robolectric.buildActivity(GoldenMelodyRoomActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // a style that cannot be matched dims the random match button of the mode selection
        assertEquals(0.5f, activity.findViewById(R.id.goldenMelodyRoomAct_btv_randomMatch).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.goldenMelodyRoomAct_btv_teamFight).getAlpha(), 0f);
    }

    /** Team fight from the mode selection: the team page's invite row gets the other share icons after the party icon. */
    @Test
    public void teamFightShowsTheInviteFlavoursAfterThePartyIcon() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        Application app = RuntimeEnvironment.getApplication();
        AppServerStandIn.answerNext("/api/grab/pk", "{\"roomId\":\"88\",\"groupId\":\"grab88\",\"memberNum\":1,"
                + "\"style\":{\"styleId\":3,\"name\":\"Classics\"},\"owner\":{\"userId\":1},\"members\":[],"
                + "\"reviewOptions\":{\"rateHeadset\":44100,\"rateLaudsperker\":44100},\"streamConfig\":{}}");
        GoldenMelodyRoomActivity.intoRoom(app, new GoldenMelodyHomeStyleEntity(new JSONObject()
                .put("styleId", 3).put("name", "Classics").put("isMatchable", 1)));
        ActivityController<GoldenMelodyRoomActivity> room = Robolectric.buildActivity(GoldenMelodyRoomActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        GoldenMelodyRoomActivity activity = room.get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.goldenMelodyRoomAct_btv_teamFight).performClick();
        AppStart.waitFor(() -> activity.findViewById(R.id.goldenMelodyRoomAct_iv_moreInviteFlavours) != null
                && ((ViewGroup) activity.findViewById(R.id.goldenMelodyRoomAct_ll_inviteMemberFlavour)).getChildCount() > 1);

        ViewGroup flavours = activity.findViewById(R.id.goldenMelodyRoomAct_ll_inviteMemberFlavour);
        assertEquals(R.id.goldenMelodyRoomAct_iv_inviteByParty, flavours.getChildAt(0).getId());
        assertTrue(flavours.getChildCount() > 2);
        // the user leaves the team's room
        room.pause().stop().destroy();
        AppStart.waitFor(() -> false, 5_000);
    }

    /**
     * The team's room gets the server's GRAB_START with two songs (their packs on the phone from an
     * earlier game): the game page fills the screen, the guide plays the first song, the grab
     * button shows, and once the grab opens a tap on it grabs the song.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theGrabButtonShowsWhenTheGrabOpensAndATapGrabsTheSong() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        SignedInUser.signIn(1, true);
        Application app = RuntimeEnvironment.getApplication();
        AppServerStandIn.answerNext("/api/grab/pk", "{\"roomId\":\"89\",\"groupId\":\"grab89\",\"memberNum\":2,"
                + "\"style\":{\"styleId\":3},\"owner\":{\"userId\":1},\"members\":[{\"userId\":1},{\"userId\":2,\"nickname\":\"Ann\"}],"
                + "\"reviewOptions\":{\"rateHeadset\":44100,\"rateLaudsperker\":44100},\"streamConfig\":{}}");
        // the room's status sync (sent on joining its IM group) finds no game, last updated long before the game's start
        AppServerStandIn.answerNext("/api/grab/info/play", "{\"lastUpdateTime\":1,\"message\":\"\"}");
        GoldenMelodyRoomActivity.intoRoom(app, new GoldenMelodyHomeStyleEntity(new JSONObject()
                .put("styleId", 3).put("name", "Classics").put("isMatchable", 1)));
        ActivityController<GoldenMelodyRoomActivity> room = Robolectric.buildActivity(GoldenMelodyRoomActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        GoldenMelodyRoomActivity activity = room.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.goldenMelodyRoomAct_btv_teamFight).performClick();
        AppStart.waitFor(() -> AppStart.textsOf(activity.getWindow().getDecorView()).contains("Ann"));

        JSONArray songs = new JSONArray();
        for (int id : new int[]{11, 12}) {
            String url = "https://127.0.0.1/grab/" + id + ".zip";
            songs.put(new JSONObject().put("songId", id).put("beatId", id).put("name", "Song " + id).put("duration", 30)
                    .put("mediaUrl", url).put("taskId", "t" + id));
            GrabNameGenerator names = new GrabNameGenerator();
            File pack = new File(names.generate(id, 1));
            pack.mkdirs();
            for (String file : new String[]{"beat.m4a", "original.m4a", "midi.mid", names.generate(url.hashCode(), 2)}) {
                Files.write(new File(pack, file).toPath(), new byte[16]);
            }
            Files.write(new File(pack, "word.lrc").toPath(), "[00:00.00]La la la\n[00:10.00]Na na na\n".getBytes());
        }
        JSONObject name = new JSONObject().put("cn", "Classics").put("tw", "Classics").put("hk", "Classics").put("en", "Classics");
        SignedInUser.serverSends("grab89", "89", "grab", "GRAB_START", new JSONObject().put("playId", "play1")
                .put("perUserTimes", 3).put("songNum", 2).put("style", new JSONObject().put("styleId", 3).put("name", name))
                .put("songs", songs).put("leadPlayStartTime", TimeFormat.getServerTimeMillisByLocalWithoutNTP() / 1000 + 6)
                .put("lyricsRemovedPosition", new JSONArray()).put("streamConfig", new JSONObject().put("pushStream", "p").put("playStream", "q")));

        // the game page takes the screen; the grab button shows once the guide plays, and reads Grab when the grab opens
        String grabWord = activity.getString(R.string.golden_melody_room_grab);
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View button = activity.findViewById(R.id.goldenMelodyRoomMainFragment_fl_grabButton);
            return button != null && button.isShown() && button.getAlpha() == 1f
                    && grabWord.contentEquals(((TextView) activity.findViewById(R.id.goldenMelodyRoomMainFragment_tv_grabText)).getText());
        }, 60_000);
        View grab = activity.findViewById(R.id.goldenMelodyRoomMainFragment_fl_grabButton);
        assertEquals(activity.getWindow().getDecorView().getHeight(), activity.findViewById(R.id.goldenMelodyRoomAct_fl_container).getHeight());
        assertTrue(grab.isShown() && grab.getHeight() > 0);
        assertNull(AppStart.coveringView(grab));

        long now = SystemClock.uptimeMillis();
        grab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        grab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/api/grab/song") != null);
        assertEquals("11", AppServerStandIn.lastRequest("/api/grab/song").get("songId"));
        room.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user takes Ann's invite to her public team room: the team page shows her room's public
     * switch on, dimmed, as only its owner may turn it.
     */
    @Test
    public void anInvitedMemberSeesTheOwnersPublicRoomAsPublic() throws Exception {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        AppServerStandIn.answerNext("/api/grab/v2/room/join", "{\"roomId\":\"90\",\"groupId\":\"grab90\",\"memberNum\":2,"
                + "\"isPublic\":1,\"grabRoomMode\":\"pk\",\"style\":{\"styleId\":3,\"name\":\"Classics\"},\"owner\":{\"userId\":2,\"nickname\":\"Ann\"},"
                + "\"members\":[{\"userId\":2,\"nickname\":\"Ann\"},{\"userId\":1}],"
                + "\"reviewOptions\":{\"rateHeadset\":44100,\"rateLaudsperker\":44100},\"streamConfig\":{}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("90", RoomConfig.RoomTypeEnum.Grab);
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals("invite", AppServerStandIn.lastRequest("/api/grab/v2/room/join").get("joinType"));
        ActivityController<GoldenMelodyRoomActivity> room = Robolectric.buildActivity(GoldenMelodyRoomActivity.class, next[0]).setup();
        GoldenMelodyRoomActivity activity = room.get();
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            ImageView icon = activity.findViewById(R.id.goldenMelodyRoomAct_ll_publicIcon);
            return icon != null && icon.isShown() && icon.getDrawable() != null;
        });
        ImageView publicIcon = activity.findViewById(R.id.goldenMelodyRoomAct_ll_publicIcon);
        assertEquals(R.drawable.grab_publicroom_icn_selected_36, shadowOf(publicIcon.getDrawable()).getCreatedFromResId());
        assertEquals(0.6f, activity.findViewById(R.id.goldenMelodyRoomAct_ll_public).getAlpha(), 0f);
        room.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
