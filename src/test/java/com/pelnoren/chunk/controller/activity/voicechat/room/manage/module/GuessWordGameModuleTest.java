package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.followEntry;
import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.TransitionAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameActorChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameGameOverMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessWordGameSubjectChangedMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordGameModuleSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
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
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuessWordGameModuleTest {

    private ActivityController<VoiceChatRoomActivity> room;

    @After
    public void leaveRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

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

    private static JSONObject name(String text) throws Exception {
        return new JSONObject().put("cn", text).put("tw", text).put("hk", text).put("en", text);
    }

    /**
     * The server starts a round (reason 3: the game's first, after its countdown; 0: the next
     * after a subject was answered) in which actor acts out subject.
     */
    private static void roundStarts(int reason, JSONObject preActor, JSONObject actor, String subject, long startIn) throws Exception {
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat3002", "3002", GuessWordGameActorChangedMessage.ACTION, new JSONObject()
                .put("playId", "play1").put("roundChangeReason", reason).put("preActor", preActor).put("actor", actor)
                .put("showDressInfo", 0).put("roundStartTimeMs", now + startIn).put("roundEndTimeMs", now + 60000)
                .put("subjectEndTimeMs", now + 60000).put("subject", new JSONObject().put("subjectId", subject).put("name", name(subject))));
    }

    @Test
    public void twoRoundsSwitchTheRoomFromWaitingToGamingAndTheGamesEndBackToWaiting() throws Exception {
        VoiceChatRoomActivityTest.gameRoomUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom(new EnterRoomConfig.Builder("3002", RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess).build(), null);
        room = followEntry(host);
        MotionLayout page = room.get().findViewById(R.id.guessWordGameHolder_ml_root);
        List<Integer> shown = new ArrayList<>();
        page.addTransitionListener(new TransitionAdapter() {
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int state) {
                shown.add(state);
            }
        });
        List<String> actors = new ArrayList<>();
        VoiceChatRoomActivityTest.console(room).guessWordGame().subscribe((GuessWordGameModuleSubscriber) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GuessWordGameModuleSubscriber.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRoundStarted")) {
                        actors.add(((GuessWordRoundStartParam) args[0]).actor.getNickname());
                    }
                    return null;
                }));
        play(room, 5000, () -> shown.contains(R.id.waiting));

        // the game starts: its countdown, then Ann's round; after it, Bo's
        roundStarts(3, null, user(8, "Ann"), "Apple", 5000);
        play(room, 15000, () -> actors.size() == 1 && shown.contains(R.id.gaming));
        roundStarts(0, user(8, "Ann"), user(9, "Bo"), "Pear", -500);
        play(room, 5000, () -> actors.size() == 2);
        SignedInUser.serverSends("chat3002", "3002", GuessWordGameGameOverMessage.ACTION, new JSONObject().put("playId", "play1")
                .put("roundChangeReason", 0).put("mvpUserId", 8).put("tacitUserIds", new JSONArray()).put("rank", new JSONArray())
                .put("lastUpdateTime", TimeFormat.getServerTimeMillisByLocalWithoutNTP()));
        play(room, 5000, () -> shown.size() == 4);

        assertEquals(Arrays.asList("Ann", "Bo"), actors);
        assertEquals(Arrays.asList(R.id.waiting, R.id.starting, R.id.gaming, R.id.waiting), shown);
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.guessWordGameHolder_cl_waitingPageContainer).getVisibility());
        assertFalse(room.get().findViewById(R.id.guessWordGameHolder_cl_container).isShown());
        // the last subject's result shows, with no vote button over it (that slides in only on a vote's result)
        assertTrue(room.get().findViewById(R.id.guessWordSubjectResultDialog_tv_subjectName).isShown());
        assertFalse(room.get().findViewById(R.id.voiceChatRoomMain_btv_vote).isShown());
    }

    @Test
    public void theDescriberSeesTheWordAndAGuessersRightAnswerShowsTheResultInTheGameArea() throws Exception {
        VoiceChatRoomActivityTest.gameRoomUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom(new EnterRoomConfig.Builder("3002", RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess).build(), null);
        room = followEntry(host);
        VoiceChatRoomActivityTest.takeSeat(room, 0);
        View page = room.get().findViewById(R.id.guessWordGameHolder_ml_root);

        // the game's first round: the user describes the word, which the user's game page shows
        roundStarts(3, null, user(1, "Me"), "BarsPanda", 3000);
        play(room, 15000, () -> AppStart.showsWhole(page, "BarsPanda"));
        assertTrue(AppStart.showsWhole(page, "BarsPanda"));

        // the next round Ann describes; the user types the word, which is sent, and the server scores it
        roundStarts(0, user(1, "Me"), user(8, "Ann"), "BarsTiger", -500);
        play(room, 3000, () -> !AppStart.textsOf(page).contains("BarsPanda"));
        room.get().findViewById(R.id.voiceChatRoomActivity_tv_chat).performClick();
        ((EditText) room.get().findViewById(R.id.voiceChatRoomInputBar_mket_content)).setText("BarsTiger");
        room.get().findViewById(R.id.voiceChatRoomInputBar_tv_send).performClick();
        play(room, 3000, () -> AppServerStandIn.lastRequest("/v3/api/guess/play/answer/correct") != null);
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat3002", "3002", GuessWordGameSubjectChangedMessage.ACTION, new JSONObject()
                .put("playId", "play1").put("roundChangeReason", 0).put("roundStartTimeMs", now - 1000).put("roundEndTimeMs", now + 55000)
                .put("subjectEndTimeMs", now + 55000).put("actor", user(8, "Ann"))
                .put("subject", new JSONObject().put("subjectId", "BarsLion").put("name", name("BarsLion")))
                .put("preSubject", new JSONObject().put("subjectId", "BarsTiger").put("name", name("BarsTiger")))
                .put("subjectChangeReason", 0).put("answererUserId", 1).put("answererScoreOffset", 3).put("actorScoreOffset", 2)
                .put("lastUpdateTime", now).put("textAnswerTime", now).put("textAnswerContent", "BarsTiger"));
        // the round's result shows, its guesser's avatar set on the guesser's seat by the code
        View seat = room.get().findViewById(R.id.guessWordGameHolder_pav_seat1Avatar);
        int[] at = new int[2];
        BooleanSupplier placed = () -> {
            View avatar = room.get().findViewById(R.id.guessWordSubjectResultDialog_pav_answererAvatar);
            if (avatar == null || !avatar.isShown()) {
                return false;
            }
            avatar.getLocationOnScreen(at);
            int avatarTop = at[1];
            seat.getLocationOnScreen(at);
            return avatarTop == at[1];
        };
        play(room, 3000, placed);
        assertTrue(placed.getAsBoolean());

        // and its word, score and guesser stand whole in the game area, under the room's information
        // row and above the seats, on the result's board: none is covered, and the round's
        // countdown does not show through them
        seat.getLocationOnScreen(at);
        int seatsTop = at[1];
        room.get().findViewById(R.id.guessWordGameHolder_cl_container).getLocationOnScreen(at);
        int areaTop = at[1];
        for (int id : new int[]{R.id.guessWordSubjectResultDialog_tv_subjectName, R.id.guessWordSubjectResultDialog_tv_answererScoreOffset,
                R.id.guessWordSubjectResultDialog_pav_answererNickname, R.id.guessWordSubjectResultDialog_tv_performerNum}) {
            View shown = room.get().findViewById(id);
            shown.getLocationOnScreen(at);
            Rect seen = new Rect();
            assertTrue(shown.isShown() && shown.getGlobalVisibleRect(seen) && seen.height() == shown.getHeight() && shown.getHeight() > 0
                    && at[1] >= areaTop && at[1] + shown.getHeight() <= seatsTop);
            assertNull(AppStart.coveringView(shown));
        }
        assertNotNull(AppStart.coveringView(room.get().findViewById(R.id.guessWordGamingHolder_tv_roundTimeCountdown)));
        assertEquals("BarsTiger", ((TextView) room.get().findViewById(R.id.guessWordSubjectResultDialog_tv_subjectName)).getText().toString());
        // with the describer's points
        assertTrue(((TextView) room.get().findViewById(R.id.guessWordSubjectResultDialog_tv_performerNum)).getText().toString().endsWith(" 2"));
        // the input, left open after the send for the next guess, stands at the page's foot under the seats
        View bar = (View) room.get().findViewById(R.id.voiceChatRoomInputBar_tv_send).getParent();
        bar.getLocationOnScreen(at);
        assertTrue(bar.isShown() && at[1] >= seatsTop + seat.getHeight());
    }

    /**
     * Ann describes "Tea (drink)"; the user, watching from no seat, types it in the room's chat and
     * sends it: the line goes out with the word hidden, so it gives the answer to no one.
     */
    @Test
    public void aWatchersChatNamingAWordWithBracketsIsSentWithTheWordHidden() throws Exception {
        VoiceChatRoomActivityTest.gameRoomUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom(new EnterRoomConfig.Builder("3002", RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess).build(), null);
        room = followEntry(host);
        roundStarts(3, null, user(8, "Ann"), "Tea (drink)", 3000);
        play(room, 15000, () -> "Tea (drink)".equals(VoiceChatRoomActivityTest.console(room).guessWordGame().provideSubjectId()));

        room.get().findViewById(R.id.voiceChatRoomActivity_tv_chat).performClick();
        ((EditText) room.get().findViewById(R.id.voiceChatRoomInputBar_mket_content)).setText("is it Tea (drink)");
        room.get().findViewById(R.id.voiceChatRoomInputBar_tv_send).performClick();
        View screen = room.get().getWindow().getDecorView();
        play(room, 3000, () -> AppStart.textsOf(screen).stream().anyMatch(t -> t.contains("is it ")));

        assertTrue(AppStart.textsOf(screen).stream().anyMatch(t -> t.contains("is it \u25cf\u25cf\u25cf")));
        assertFalse(AppStart.textsOf(screen).stream().anyMatch(t -> t.contains("Tea (drink)")));
    }

    /**
     * Ann describes; the user, seated, types the word in the room's input and sends it, and the
     * server gives the user the points: the board shows the word and the user's score, drawn over
     * the chat that the input, left open for the next guess, lifts over the game area (the chat,
     * the user's own answer in it, was drawn over the board).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUsersOwnRightAnswerShowsItsBoardOverTheChatOfTheOpenInput() throws Exception {
        VoiceChatRoomActivityTest.gameRoomUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom(new EnterRoomConfig.Builder("3002", RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess).build(), null);
        room = followEntry(host);
        VoiceChatRoomActivityTest.takeSeat(room, 0);
        roundStarts(3, null, user(8, "Ann"), "BarsPanda", 3000);
        play(room, 15000, () -> "BarsPanda".equals(VoiceChatRoomActivityTest.console(room).guessWordGame().provideSubjectId()));
        room.get().findViewById(R.id.voiceChatRoomActivity_tv_chat).performClick();
        ((EditText) room.get().findViewById(R.id.voiceChatRoomInputBar_mket_content)).setText("BarsPanda");
        room.get().findViewById(R.id.voiceChatRoomInputBar_tv_send).performClick();
        play(room, 3000, () -> AppServerStandIn.lastRequest("/v3/api/guess/play/answer/correct") != null);
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat3002", "3002", GuessWordGameSubjectChangedMessage.ACTION, new JSONObject()
                .put("playId", "play1").put("roundChangeReason", 0).put("roundStartTimeMs", now - 1000).put("roundEndTimeMs", now + 55000)
                .put("subjectEndTimeMs", now + 55000).put("actor", user(8, "Ann"))
                .put("subject", new JSONObject().put("subjectId", "BarsLion").put("name", name("BarsLion")))
                .put("preSubject", new JSONObject().put("subjectId", "BarsPanda").put("name", name("BarsPanda")))
                .put("subjectChangeReason", 0).put("answererUserId", 1).put("answererScoreOffset", 3).put("actorScoreOffset", 2)
                .put("lastUpdateTime", now).put("textAnswerTime", now).put("textAnswerContent", "BarsPanda"));
        View[] board = new View[1];
        play(room, 1000, () -> (board[0] = room.get().findViewById(R.id.guessWordSubjectResultDialog_ahdav_animationBoard)) != null && board[0].isShown() && board[0].getHeight() > 0 && !board[0].isLayoutRequested());

        TextView word = room.get().findViewById(R.id.guessWordSubjectResultDialog_tv_subjectName);
        TextView score = room.get().findViewById(R.id.guessWordSubjectResultDialog_tv_answererScore);
        TextView points = room.get().findViewById(R.id.guessWordSubjectResultDialog_tv_answererScoreOffset);
        assertEquals("BarsPanda", word.getText().toString());
        assertEquals("3", score.getText().toString());
        assertEquals(points.getResources().getString(R.string.guess_work_room_result_socre_text, 3), points.getText().toString());
        // the input stays open, its chat lifted over the game area where the board stands
        Rect chat = new Rect();
        Rect seen = new Rect();
        assertTrue(room.get().findViewById(R.id.voiceChatRoomInputBar_tv_send).isShown()
                && room.get().findViewById(R.id.voiceChatRoomMain_fl_chatControl).getGlobalVisibleRect(chat)
                && board[0].getGlobalVisibleRect(seen) && Rect.intersects(chat, seen));
        for (View shown : new View[]{board[0], word, score, points}) {
            assertTrue(shown.isShown() && shown.getGlobalVisibleRect(new Rect()));
            assertNull(AppStart.coveringView(shown));
        }
        // the user's score line stands apart from the word, over it on the board
        Rect wordSeen = new Rect();
        assertTrue(word.getGlobalVisibleRect(wordSeen) && points.getGlobalVisibleRect(seen) && seen.bottom <= wordSeen.top);
    }
}
