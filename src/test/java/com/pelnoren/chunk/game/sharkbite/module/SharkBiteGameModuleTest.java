package com.pelnoren.chunk.game.sharkbite.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.game.sharkbite.activity.match.SharkBiteMatchActivity;
import com.pelnoren.chunk.game.sharkbite.activity.resource.SharkBiteResourceDownloadActivity;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameStartMessage;
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharkBiteGameModuleTest {

    @SuppressWarnings("unchecked")
    private static <T> T nothing(Class<T> type, List<int[]> teethResets) {
        return (T) Proxy.newProxyInstance(SharkBiteGameModuleTest.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (method.getName().equals("onTeethReset")) {
                        teethResets.add((int[]) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void gameStartFromIMLocksEveryToothButTheAvailableOnesOnce() throws Exception {
        // the storage paths the app's start sets up (its SD card check) before any room opens
        SDCardConfig.init(RuntimeEnvironment.getApplication());
        List<int[]> teethResets = new ArrayList<>();
        SharkBiteGameModule module = new SharkBiteGameModule(false, 7, null);
        module.init(Looper.getMainLooper(), nothing(VoiceChatRoomConsole.AudioConsole.class, teethResets), "room1", null, false,
                new VoiceChatRoomMemberEntity[0], new int[0], null, null);
        module.subscribeSharkModelRender(nothing(SharkBiteGameModelRenderSubscriber.class, teethResets));
        long now = System.currentTimeMillis();
        JSONObject root = new JSONObject().put("action", SharkBiteGameStartMessage.ACTION)
                .put("client", "server").put("sendTime", now).put("roomId", "room1")
                .put("content", new JSONObject()
                        .put("baseInfo", new JSONObject().put("playId", "play1").put("msgSeq", 1)
                                .put("teeth", new JSONObject().put("available", new JSONArray(new int[]{1, 2, 34}))))
                        .put("gameStartAnimation", new JSONObject().put("startTime", now).put("endTime", now + 3000))
                        .put("initCardTime", new JSONObject().put("startTime", now + 3000).put("endTime", now + 6000)));
        SharkBiteGameStartMessage message = new SharkBiteGameStartMessage.Builder(1, root).build();

        module.messageProcessGameStart(message);
        module.messageProcessGameStart(message);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, teethResets.size());
        int[] locked = teethResets.get(0);
        assertEquals(31, locked.length);
        assertEquals(2, locked[0]);
        assertEquals(32, locked[30]);
    }

    /** Auto start counts down in the waiting phase; once it is cleared (the user leaves the seat) no countdown is left. */
    @Test
    public void clearedAutoStartReportsNoCountdown() {
        SDCardConfig.init(RuntimeEnvironment.getApplication());
        SharkBiteGameModule module = new SharkBiteGameModule(false, 7, null);
        module.init(Looper.getMainLooper(), nothing(VoiceChatRoomConsole.AudioConsole.class, new ArrayList<>()), "room1", null, true,
                new VoiceChatRoomMemberEntity[0], new int[0], null, null);
        List<Long> countdowns = new ArrayList<>();
        module.subscribeAutoStartGame(countdowns::add);
        module.onReceivedAutoStartMessage(1, TimeFormat.getServerTimeMillisByLocalWithoutNTP() + 10_000);
        assertTrue(countdowns.get(countdowns.size() - 1) > 0);

        module.onSelfIdentityChanged(0);

        assertEquals(-1L, (long) countdowns.get(countdowns.size() - 1));
    }

    /** What a shark bite entry asks for (a link to the game's home). */
    private static EnterRoomConfig sharkBiteEntry() {
        return new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.SharkBiteHome).source("gameHome").build();
    }

    /** Decoded as on a device, so the pack's nine-patches keep their chunk. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharkBiteEntryDownloadsItsPackOnceAndAsksForAMatch() {
        SignedInUser.signIn(1, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppStart.mountStorage();
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        // the device plays the home's music from the pack
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        FragmentActivity gameLink = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // no pack yet: the download page gets it, then the home opens
        new EnterRoomUtils(gameLink).enterRoom(sharkBiteEntry(), null);
        AppStart.nextScreen(SharkBiteResourceDownloadActivity.class);
        ActivityController<SharkBiteHomeActivity> home = AppStart.nextScreen(SharkBiteHomeActivity.class);
        assertTrue(new File(String.format(SDCardConfig.VOICE_CHAT_ROOM_GAME_RESOURCES_FORMATTER,
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type), "images/default/shark_bite_tab_img_bg.9.png").isFile());

        // the home's tabs stand side by side in its bottom bar, their words on them
        Rect homeTab = new Rect();
        Rect recordTab = new Rect();
        home.get().findViewById(R.id.sharkBiteHomeActivity_tv_home).getGlobalVisibleRect(homeTab);
        home.get().findViewById(R.id.sharkBiteHomeActivity_tv_record).getGlobalVisibleRect(recordTab);
        assertTrue(recordTab.left >= homeTab.right && recordTab.top < homeTab.bottom && homeTab.top < recordTab.bottom);
        assertNull(AppStart.coveringView(home.get().findViewById(R.id.sharkBiteHomeActivity_tv_home)));

        // the user asks for a match: the match screen plays its animation over the page
        assertTrue(home.get().findViewById(R.id.sharkBiteHomeHomeFragment_v_matchBtn).getHeight() > 0);
        home.get().findViewById(R.id.sharkBiteHomeHomeFragment_v_matchBtn).performClick();
        AppStart.nextScreen(TransPagePermissionActivity.class);
        SharkBiteMatchActivity match = AppStart.nextScreen(SharkBiteMatchActivity.class).get();
        assertTrue(match.findViewById(R.id.sharkBiteMatchActivity_fsav_anim).getHeight() > match.getWindow().getDecorView().getHeight() / 2);
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/sharkbite/match") != null);
        assertNotNull(AppServerStandIn.lastRequest("/v3/api/sharkbite/match"));

        // the user leaves and enters again: the pack is in place, the home opens at once
        home.pause().stop().destroy();
        new EnterRoomUtils(gameLink).enterRoom(sharkBiteEntry(), null);
        AppStart.nextScreen(SharkBiteHomeActivity.class);
    }

    /**
     * Two players in a shark bite room: the server starts the game, deals each two cards and opens the
     * user's round, no card chosen: the new player's guide greys the play button with the pack's nine-patch mask.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUsersFirstRoundGreysThePlayButtonWithThePacksMask() throws Exception {
        AppStart.mountStorage();
        VoiceChatRoomActivityTest.gameRoomUser();
        String seat = "\"gender\":1,\"level\":1,\"portrait\":\"\",\"vipExpires\":0,\"profile\":{},\"state\":1,\"seatNo\":";
        AppServerStandIn.answerNext("/v3/api/room/members", "{\"roomId\":\"3005\",\"roomCode\":\"3005\",\"name\":\"Room 3005\","
                + "\"trtcRoomId\":\"3005\",\"pullAddr\":\"3005\",\"pullType\":\"trtc\",\"playMode\":\"sharkbite\",\"seatMode\":\"eight\","
                + "\"gameSeatMode\":\"eight\",\"groupId\":\"chat3005\",\"hasPassword\":0,\"seatPermission\":0,\"memberNum\":2,\"members\":["
                + "{\"userId\":1,\"nickname\":\"Me\"," + seat + "1},{\"userId\":8,\"nickname\":\"Ann\"," + seat + "2}],"
                + "\"lastUpdateTime\":1,\"watchUserUpdateTime\":0,\"singerduel\":{\"style\":{\"styleId\":1}},\"sharkbite\":{}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom(new EnterRoomConfig.Builder("3005", RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite).build(), null);
        // the microphone step, the pack's download, the microphone step again, then the room
        AppStart.nextScreen(TransPagePermissionActivity.class);
        AppStart.nextScreen(SharkBiteResourceDownloadActivity.class);
        AppStart.nextScreen(TransPagePermissionActivity.class);
        ActivityController<VoiceChatRoomActivity> room = AppStart.nextScreen(VoiceChatRoomActivity.class);
        VoiceChatRoomActivityTest.play(room, 2000, () -> false);

        JSONArray cards = new JSONArray("[{\"cardId\":1,\"cardType\":\"skip\"},{\"cardId\":2,\"cardType\":\"swap\"}]");
        JSONObject base = new JSONObject().put("playId", "play1").put("msgSeq", 1)
                .put("teeth", new JSONObject().put("available", new JSONArray(new int[]{1, 2, 3, 4, 5})))
                .put("players", new JSONArray().put(new JSONObject().put("userId", 1).put("seatNo", 1).put("cards", cards))
                        .put(new JSONObject().put("userId", 8).put("seatNo", 2).put("cards", cards)));
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat3005", "3005", SharkBiteGameStartMessage.ACTION, new JSONObject().put("baseInfo", base)
                .put("gameStartAnimation", new JSONObject().put("startTime", now).put("endTime", now + 1000))
                .put("initCardTime", new JSONObject().put("startTime", now + 1000).put("endTime", now + 8000)));
        VoiceChatRoomActivityTest.play(room, 10000, () -> false);
        now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat3005", "3005", SharkBiteGamePrepareCardMessage.ACTION, new JSONObject()
                .put("baseInfo", base.put("msgSeq", 2).put("round", new JSONObject().put("seatNo", 1)))
                .put("roundStartAnimation", new JSONObject().put("startTime", now).put("endTime", now + 1000))
                .put("playerActionTime", new JSONObject().put("startTime", now + 1000).put("endTime", now + 60000)));
        View playCard = room.get().findViewById(R.id.sharkBitePlayingHolder_tv_buttonPlayCard);
        VoiceChatRoomActivityTest.play(room, 5000, () -> playCard.getForeground() instanceof NinePatchDrawable);

        assertTrue(playCard.isShown() && playCard.getForeground() instanceof NinePatchDrawable);
        room.pause().stop().destroy();
    }
}
