package com.pelnoren.chunk.game.sharkbite.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameStartMessage;
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
