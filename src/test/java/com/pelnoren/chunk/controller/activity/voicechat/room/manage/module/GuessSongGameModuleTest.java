package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.followEntry;
import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriberImp;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuessSongGameModuleTest {

    private ActivityController<VoiceChatRoomActivity> room;

    @After
    public void leaveRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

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

    @Test
    public void theOwnerOfASongQuizRoomStartsARound() throws Exception {
        VoiceChatRoomActivityTest.gameRoomUser();
        // the user creates a song-quiz room, which the app then enters; the user owns it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateGuessRoomActivity.Companion.open(host, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong, null);
        Activity create = Robolectric.buildActivity(CreateGuessRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.tvCreateRoom).performClick();
        room = followEntry(create);
        String roomId = VoiceChatRoomActivityTest.console(room).room().provideRoomId();

        // the owner's control starts the game
        View start = room.get().findViewById(R.id.guessSongMemberHolder_preparingButtonBg);
        play(room, 5000, start::hasOnClickListeners);
        // the ready state's blue and red style panels stand side by side
        View blue = room.get().findViewById(R.id.mClGuessSongTopicReadyBlueStyleStepTwo);
        View red = room.get().findViewById(R.id.mClGuessSongTopicReadyRedStyleStepTwo);
        play(room, 2000, () -> blue.getHeight() > 0);
        assertTrue(blue.getHeight() > 0 && blue.getRight() <= red.getLeft());
        start.performClick();
        BooleanSupplier started = () -> AppServerStandIn.lastRequest("/v3/api/songquiz/start") != null
                && roomId.equals(AppServerStandIn.lastRequest("/v3/api/songquiz/start").get("roomId"));
        play(room, 5000, started);
        assertTrue(started.getAsBoolean());
        // the server starts the game's first round of five
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat" + roomId, roomId, GuessSongRoomSubjectChangedMessage.ACTION, new JSONObject()
                .put("playId", "play1").put("reason", 0).put("index", 1).put("total", 5).put("alertTime", now + 1000)
                .put("showStartTime", now + 2000).put("showEndTime", now + 9000).put("grabStartTime", now + 3000)
                .put("lastUpdateTime", now).put("subject", new JSONObject().put("subjectId", 42).put("category", "pop")
                        .put("answers", new JSONArray().put(new JSONObject().put("answer",
                                new JSONArray().put(new JSONObject().put("answerId", 1).put("name", "Moon River")))))));
        play(room, 5000, () -> room.get().findViewById(R.id.mTvGuessSongTopicGamingProgress) != null);
        TextView progress = room.get().findViewById(R.id.mTvGuessSongTopicGamingProgress);
        assertEquals(room.get().getString(R.string.fraction, 1, 5), progress.getText().toString());
        play(room, 2000, () -> progress.getHeight() > 0);
        assertTrue(progress.getHeight() > 0);
    }
}
