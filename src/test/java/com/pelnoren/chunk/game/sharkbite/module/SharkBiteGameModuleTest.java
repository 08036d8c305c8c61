package com.pelnoren.chunk.game.sharkbite.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.game.sharkbite.activity.match.SharkBiteMatchActivity;
import com.pelnoren.chunk.game.sharkbite.activity.resource.SharkBiteResourceDownloadActivity;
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
}
