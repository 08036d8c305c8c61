package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import static org.junit.Assert.assertEquals;


import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriberImp;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuessSongGameModuleTest {

    @Test
    public void spokenTextHoldingTheSongNameAnswersTheSubjectThatArrivedOverIM() throws Exception {
        GuessSongGameModule module = new GuessSongGameModule("room1", 7, RuntimeEnvironment.getApplication());
        final List<String> answered = new ArrayList<>();
        module.subscribe(new GuessSongRoomModuleSubscriberImp() {
            @Override
            public void onSubjectAnswered(String senderId, String roomId, int roundId, int subjectId, int userId,
                                          ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity> textAnswers,
                                          ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity> pinyinAnswers,
                                          long answerId, String questionId, String tags) {
                answered.add(subjectId + ":" + textAnswers.get(0).getName() + ":" + tags);
            }
        });
        long now = System.currentTimeMillis();
        JSONObject subject = new JSONObject().put("subjectId", 42).put("category", "pop")
                .put("answers", new JSONArray().put(new JSONObject().put("answer",
                        new JSONArray().put(new JSONObject().put("answerId", 1).put("name", "Moon River")))));
        JSONObject root = new JSONObject().put("action", GuessSongRoomSubjectChangedMessage.ACTION)
                .put("client", "server").put("sendTime", now).put("roomId", "room1")
                .put("content", new JSONObject().put("playId", "play1").put("reason", 0).put("index", 1).put("total", 5)
                        .put("alertTime", now + 1000).put("showStartTime", now + 2000).put("showEndTime", now + 9000)
                        .put("grabStartTime", now + 3000).put("lastUpdateTime", now).put("subject", subject));
        GuessSongRoomSubjectChangedMessage message = new GuessSongRoomSubjectChangedMessage.Builder(31, root).build();

        module.onReceivedGuessSongSubjectChanged(message, false);
        module.checkRecognitionResult(0, "I am sure it is moon river... no, Moon River");

        assertEquals(1, answered.size());
        assertEquals("42:Moon River:asr", answered.get(0));
    }
}
