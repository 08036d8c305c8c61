package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordGameModuleSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuessWordGameModuleTest {

    private static JSONObject user(int userId, String nickname) throws Exception {
        return new JSONObject().put("userId", userId).put("nickname", nickname).put("portrait", "");
    }

    @Test
    public void typedChatHoldingTheWordOfTheStartedRoundIsReportedAsTheGuessersAnswer() throws Exception {
        GuessWordGameModule module = new GuessWordGameModule("VoiceChat", 7);
        module.init(Looper.getMainLooper(), new VoiceChatRoomEntity(new JSONObject().put("roomId", "room1")
                .put("playMode", "guess").put("stage", "waiting"), "test", null));
        final List<String> events = new ArrayList<>();
        module.subscribe((GuessWordGameModuleSubscriber) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GuessWordGameModuleSubscriber.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRoundStarted") || method.getName().equals("onSelfTextedAnswer")) {
                        events.add(method.getName() + (args.length > 4 ? Arrays.asList(args[0], args[1], args[2], args[4]) : ""));
                    }
                    return null;
                }));
        long now = System.currentTimeMillis();
        JSONObject root = new JSONObject().put("action", GuessWordGameActorChangedMessage.ACTION)
                .put("client", "server").put("sendTime", now).put("roomId", "room1")
                .put("content", new JSONObject().put("playId", "play1").put("roundChangeReason", 0)
                        .put("preActor", user(9, "Bo")).put("actor", user(8, "Ann"))
                        .put("roundStartTimeMs", now - 1000).put("roundEndTimeMs", now + 60000).put("subjectEndTimeMs", now + 60000)
                        .put("showDressInfo", 0)
                        .put("subject", new JSONObject().put("subjectId", "s1").put("name", new JSONObject().put("cn", "苹果").put("tw", "蘋果").put("hk", "蘋果"))));

        module.onReceivedActorChangedMessage(new GuessWordGameActorChangedMessage.Builder(17, root).build(), false);
        shadowOf(Looper.getMainLooper()).idle();
        MemberChatMessage chat = new MemberChatMessage.Builder(0).setSender(new BaseUserEntity(user(7, "Me")))
                .setSendTime(now).setMessage("是苹果吗").build();
        Runnable answer = module.filterMemberChatMessage(RuntimeEnvironment.getApplication().getResources(), true, chat);
        answer.run();

        assertEquals(Arrays.asList("onRoundStarted", "onSelfTextedAnswer[room1, play1, s1, 苹果]"), events);
    }
}
