package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuessDrawGameModuleTest {

    @Test
    @SuppressWarnings("unchecked")
    public void turnStartFromIMMakesTheSeatThePainterAndOffersItsSubjects() throws Exception {
        GuessDrawGameModule module = new GuessDrawGameModule(7, null, null);
        module.init(Looper.getMainLooper(), new VoiceChatRoomEntity(new JSONObject().put("roomId", "room1")
                .put("playMode", "drawguess").put("members", new JSONArray()), "test", null));
        final List<String> steps = new ArrayList<>();
        module.subscribeGameStep((GuessDrawGameStepSubscriber) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GuessDrawGameStepSubscriber.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSelectSubjectStep")) {
                        StringBuilder s = new StringBuilder("painter " + args[1] + ":");
                        for (GuessDrawSubjectsEntity subject : (ArrayList<GuessDrawSubjectsEntity>) args[2]) {
                            s.append(' ').append(subject.getSubjectId());
                        }
                        steps.add(s.toString());
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        long now = System.currentTimeMillis();
        JSONObject root = new JSONObject().put("action", GuessDrawTurnStartMessage.ACTION)
                .put("client", "server").put("sendTime", now).put("roomId", "room1")
                .put("content", new JSONObject().put("playId", "play1").put("roundIndex", 1).put("totalRound", 6)
                        .put("msgSeq", 1).put("seatNoOfPainter", 2).put("reason", 1).put("stageStartTime", now - 5000)
                        .put("stageFinishTime", new JSONObject().put("displayRound", now - 3000)
                                .put("displayPainter", now - 1000).put("selectSubject", now + 15000))
                        .put("subjects", new JSONArray().put(new JSONObject().put("subjectId", 11))
                                .put(new JSONObject().put("subjectId", 12))));

        module.onReceivedGuessDrawTurnStartMessage(new GuessDrawTurnStartMessage.Builder(1, root).build(), false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("painter 2: 11 12"), steps);
        assertTrue(module.getPlayers()[1].isPainter());
        assertFalse(module.getPlayers()[0].isPainter());
        assertEquals(3, module.gameStep());
    }
}
