package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.followEntry;
import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectAnswerMessage;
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
import org.robolectric.shadows.ShadowDialog;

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

    /** A subject of one answer, as the server's subject changes carry it. */
    private static JSONObject subject(int subjectId, String answer) throws Exception {
        return new JSONObject().put("subjectId", subjectId).put("category", "pop").put("answers", new JSONArray()
                .put(new JSONObject().put("answer", new JSONArray().put(new JSONObject().put("answerId", subjectId).put("name", answer)))));
    }

    @Test
    public void aGrabbedSubjectAnsweredRightShowsItsResultAndTheNextSubject() throws Exception {
        VoiceChatRoomActivityTest.gameRoomUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CreateGuessRoomActivity.Companion.open(host, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong, null);
        Activity create = Robolectric.buildActivity(CreateGuessRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.tvCreateRoom).performClick();
        room = followEntry(create);
        String roomId = VoiceChatRoomActivityTest.console(room).room().provideRoomId();
        View start = room.get().findViewById(R.id.guessSongMemberHolder_preparingButtonBg);
        play(room, 5000, start::hasOnClickListeners);
        start.performClick();
        play(room, 5000, () -> AppServerStandIn.lastRequest("/v3/api/songquiz/start") != null
                && roomId.equals(AppServerStandIn.lastRequest("/v3/api/songquiz/start").get("roomId")));
        // the owner takes the first seat from its panel
        room.get().findViewById(R.id.mPavGuessSongSeat1Avatar).performClick();
        play(room, 1000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.optionOneTv) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.optionOneTv).performClick();
        play(room, 5000, () -> VoiceChatRoomActivityTest.console(room).member().queryMemberByUserId(1) != null);
        int seatNo = VoiceChatRoomActivityTest.console(room).member().queryMemberByUserId(1).getSeatNo();

        // the first subject; the user grabs it, the server gives the user's team the answer
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat" + roomId, roomId, GuessSongRoomSubjectChangedMessage.ACTION, new JSONObject()
                .put("playId", "play1").put("reason", 0).put("index", 1).put("total", 5).put("alertTime", now + 500)
                .put("showStartTime", now + 1000).put("showEndTime", now + 20000).put("grabStartTime", now + 1500)
                .put("lastUpdateTime", now).put("subject", subject(42, "BarsMelody")));
        BooleanSupplier grabbable = () -> {
            View grab = room.get().findViewById(R.id.guessSongMemberHolder_playingButton);
            return grab != null && grab.isShown() && grab.isClickable();
        };
        play(room, 8000, grabbable);
        View grab = room.get().findViewById(R.id.guessSongMemberHolder_playingButton);
        grab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        grab.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        play(room, 3000, () -> AppServerStandIn.lastRequest("/v3/api/songquiz/grab/answer") != null);
        now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat" + roomId, roomId, GuessSongRoomSubjectAnswerMessage.ACTION, new JSONObject()
                .put("playId", "play1").put("index", 1).put("total", 5).put("showEndTime", now + 20000)
                .put("actor", VoiceChatRoomConfig.isRedTeam(seatNo) ? "red" : "blue").put("actorSeatNo", seatNo).put("actorUserId", 1)
                .put("actorStartTime", now).put("actorEndTime", now + 10000).put("lastUpdateTime", now).put("subject", subject(42, "BarsMelody")));
        play(room, 1000, () -> false);

        // a wrong answer typed in the chat goes nowhere; the right one is sent
        for (String answer : new String[]{"OtherSong", "BarsMelody"}) {
            room.get().findViewById(R.id.voiceChatRoomActivity_tv_chat).performClick();
            ((EditText) room.get().findViewById(R.id.voiceChatRoomInputBar_mket_content)).setText(answer);
            room.get().findViewById(R.id.voiceChatRoomInputBar_tv_send).performClick();
            play(room, 2000, () -> AppServerStandIn.lastRequest("/v3/api/songquiz/correct/answer") != null);
        }
        assertEquals("[\"BarsMelody\"]", AppServerStandIn.lastRequest("/v3/api/songquiz/correct/answer").get("textAnswerContent"));

        // the server confirms it, then moves to the second subject with the first one's result
        now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        JSONObject name = new JSONObject().put("cn", "BarsMelody").put("tw", "BarsMelody").put("hk", "BarsMelody").put("en", "BarsMelody");
        SignedInUser.serverSends("chat" + roomId, roomId, GuessSongRoomAnswerMessage.ACTION, new JSONObject().put("playId", "play1")
                .put("subjectId", 42).put("answerId", "42").put("seatNo", seatNo).put("textAnswerTime", now).put("answer", name));
        SignedInUser.serverSends("chat" + roomId, roomId, GuessSongRoomSubjectChangedMessage.ACTION, new JSONObject()
                .put("playId", "play1").put("reason", 2).put("index", 2).put("total", 5).put("alertTime", now + 4000)
                .put("showStartTime", now + 5000).put("showEndTime", now + 25000).put("grabStartTime", now + 6000)
                .put("lastUpdateTime", now).put("subject", subject(43, "Other"))
                .put("lastSubject", new JSONObject().put("subjectId", 42).put("answerStartTime", now).put("answerEndTime", now + 4000)
                        .put("answers", new JSONArray().put(name)))
                .put("changeScores", new JSONArray().put(new JSONObject().put("userId", 1).put("seatNo", seatNo).put("score", 1))));
        play(room, 3000, () -> room.get().findViewById(R.id.mMcVeGuessSongPropertyAnswerResultEffect) != null);
        TextView songName = room.get().findViewById(R.id.mTvGuessSongPropertyAnswerResultSongName);
        assertEquals(room.get().getString(R.string.guess_song_song_name_book_title, "BarsMelody"), songName.getText().toString());
        // the result's effect plays to its end, which hides it while the result stays
        View effect = room.get().findViewById(R.id.mMcVeGuessSongPropertyAnswerResultEffect);
        play(room, 3000, () -> effect.getVisibility() == View.GONE);
        assertEquals(View.GONE, effect.getVisibility());
        assertTrue(songName.isShown());
        TextView progress = room.get().findViewById(R.id.mTvGuessSongTopicGamingProgress);
        play(room, 8000, () -> progress.isShown() && progress.getText().toString().equals(room.get().getString(R.string.fraction, 2, 5)));
        assertEquals(room.get().getString(R.string.fraction, 2, 5), progress.getText().toString());
    }
}
