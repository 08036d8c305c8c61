package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.followEntry;
import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A round of guess draw, the user its painter, the server's messages coming over IM. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuessDrawGameModuleTest {

    private ActivityController<VoiceChatRoomActivity> room;

    @After
    public void leaveRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    private static JSONObject text(String text) throws Exception {
        return new JSONObject().put("cn", text).put("tw", text).put("hk", text).put("en", text);
    }

    private static boolean taken(String path) {
        return AppServerStandIn.lastRequest(path) != null;
    }

    private void serverSends(String action, JSONObject content) throws Exception {
        SignedInUser.serverSends("chat3001", "3001", action, content.put("playId", "play1").put("roundIndex", 1).put("totalRound", 6));
    }

    /** The user, new to the rooms, enters a guess draw room (which shows its page guide once). */
    private void enterTheRoom() {
        VoiceChatRoomActivityTest.gameRoomUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom(new EnterRoomConfig.Builder("3001", RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw).build(), null);
        room = followEntry(host);
    }

    /** Seated, the user is the turn's painter, who has 30 s to choose Apple or Cat: the subject list, shown. */
    private RecyclerView thePainterIsGivenTwoSubjects() throws Exception {
        enterTheRoom();
        VoiceChatRoomActivityTest.takeSeat(room, 0);
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        serverSends(GuessDrawTurnStartMessage.ACTION, new JSONObject().put("msgSeq", 1).put("seatNoOfPainter", 1)
                .put("reason", 1).put("stageStartTime", now).put("stageFinishTime", new JSONObject()
                        .put("displayRound", now + 500).put("displayPainter", now + 1000).put("selectSubject", now + 30000))
                .put("subjects", new JSONArray().put(new JSONObject().put("subjectId", 11).put("title", text("Apple")))
                        .put(new JSONObject().put("subjectId", 12).put("title", text("Cat")))));
        play(room, 10000, () -> room.get().findViewById(R.id.mRvGuessDrawChooseSubjectList) != null);
        RecyclerView subjects = room.get().findViewById(R.id.mRvGuessDrawChooseSubjectList);
        play(room, 2000, () -> subjects.getChildCount() > 0);
        return subjects;
    }

    /** A result with three of the six seats played, the others empty, is read. */
    @Test
    public void aResultWithEmptySeatsIsRead() throws Exception {
        JSONArray players = new JSONArray();
        for (int seat = 1; seat <= 3; seat++) {
            players.put(new JSONObject().put("info", new JSONObject().put("seatNo", seat).put("role", "none").put("isDisplayWork", 1)));
        }
        GuessDrawResultMessage result = new GuessDrawResultMessage.Builder(1, new JSONObject().put("action", GuessDrawResultMessage.ACTION)
                .put("content", new JSONObject().put("playId", "play1").put("players", players))).build();
        assertEquals(3, result.getSettlementUsers().size());
    }

    /**
     * A new user's room peeks at its chat page once (a fake drag of the room's pager, 1.6 s); a
     * seat tapped meanwhile is taken, and the peek ends on the room's page.
     */
    @Test
    public void aSeatTappedWhileTheRoomPeeksAtItsChatPageIsTaken() throws Exception {
        // a new user, who has not seen the guide (the app's helper outlives a test in this JVM)
        HelperUtils.getHelperAppInstance().setValue("voice_chat_room_right_slip_guide_2", 0);
        enterTheRoom();
        ViewPager pages = (ViewPager) ((ViewGroup) room.get().findViewById(R.id.voiceChatRoomActivity_fl_content)).getChildAt(0);
        View[] seat = new View[1];
        play(room, 1000, () -> (seat[0] = room.get().findViewById(R.id.guessDrawMemberHolder_pav_seat1Avatar)) != null && seat[0].getWidth() > 0);
        assertTrue(pages.isFakeDragging());
        VoiceChatRoomActivityTest.tap(seat[0]);
        play(room, 3000, () -> !pages.isFakeDragging() && VoiceChatRoomActivityTest.console(room).member().queryMemberBySeatIndex(0) != null);
        assertEquals(1, VoiceChatRoomActivityTest.console(room).member().queryMemberBySeatIndex(0).getUserId());
        assertEquals(1, pages.getCurrentItem());
    }

    /**
     * The painter's "change subjects" link lies under the subjects, above the room's chat, and a
     * finger's tap there brings two other subjects from the server.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePainterTapsChangeSubjectsAndIsGivenOthers() throws Exception {
        RecyclerView subjects = thePainterIsGivenTwoSubjects();
        View change = room.get().findViewById(R.id.mLlGuessDrawChooseSubjectChange);
        View chooser = room.get().findViewById(R.id.mClGuessDrawChooseSubjectContainer);
        play(room, 2000, () -> chooser.getScaleY() == 1f); // its pop-in
        AppServerStandIn.answerNext("/v3/api/drawguess/subjects", new JSONObject().put("subjects", new JSONArray()
                .put(new JSONObject().put("subjectId", 13).put("title", text("Sun")))
                .put(new JSONObject().put("subjectId", 14).put("title", text("Moon")))).toString());
        VoiceChatRoomActivityTest.tap(change);
        TextView[] first = new TextView[1];
        play(room, 5000, () -> subjects.getChildCount() > 0 && "Sun".contentEquals(
                (first[0] = subjects.getChildAt(0).findViewById(R.id.mTvGuessDrawChooseSubjectContent)).getText()));
        assertEquals("Sun", first[0].getText().toString());
        assertEquals("3001", AppServerStandIn.lastRequest("GET /v3/api/drawguess/subjects").get("roomId"));
    }

    @Test
    public void thePainterChoosesASubjectAndDrawsAndTheRoundShowsWhoGuessedItsWord() throws Exception {
        RecyclerView subjects = thePainterIsGivenTwoSubjects();
        assertTrue(subjects.getHeight() > 0);
        TextView apple = subjects.getChildAt(0).findViewById(R.id.mTvGuessDrawChooseSubjectContent);
        assertEquals("Apple", apple.getText().toString());
        apple.performClick();
        play(room, 5000, () -> taken("/v3/api/drawguess/subject"));
        assertEquals("11", AppServerStandIn.lastRequest("/v3/api/drawguess/subject").get("subjectId"));

        // the drawing starts; the painter draws a stroke and submits the work
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        JSONObject word = new JSONObject().put("wordId", 5).put("text", text("Red apple"));
        serverSends(GuessDrawStatusChangedMessage.ACTION, new JSONObject().put("msgSeq", 2).put("reason", 1)
                .put("subject", new JSONObject().put("subjectId", 11).put("title", text("Apple")))
                .put("stageFinishTime", new JSONObject().put("displaySubject", now + 500).put("displayWord", now + 1000)
                        .put("displayDrawTip", now + 1500).put("draw", now + 60000))
                .put("players", new JSONArray().put(new JSONObject().put("info", new JSONObject()
                        .put("seatNo", 1).put("role", "painter").put("word", word)))));
        play(room, 10000, () -> room.get().findViewById(R.id.mDvGuessDrawPainting) != null);
        play(room, 2000, () -> false); // the subject, the word and the drawing tip are shown first
        View canvas = room.get().findViewById(R.id.mDvGuessDrawPainting);
        // the board lies on the screen, in the room's centre page
        assertTrue(canvas.getGlobalVisibleRect(new Rect()));
        // its tool bar, with the submit button, ends above the guessers' chat
        View bar = room.get().findViewById(R.id.mClGuessDrawPaintingActionBar);
        int[] barAt = new int[2], chatAt = new int[2];
        bar.getLocationOnScreen(barAt);
        room.get().findViewById(R.id.voiceChatRoomMain_fl_chatControl).getLocationOnScreen(chatAt);
        assertTrue(barAt[1] + bar.getHeight() <= chatAt[1]);
        // the server's auto-invite tip shows above the guessers' chat
        SignedInUser.serverSends("chat3001", "3001", ChatRoomTipsMessage.ACTION, new JSONObject().put("type", "autoInvite")
                .put("displayTime", now + 60000).put("text", text("Inviting players")));
        TextView tips = room.get().findViewById(R.id.mTvGuessDrawAreaAutoInviteTips);
        play(room, 2000, () -> tips.getHeight() > 0);
        int[] tipsAt = new int[2];
        tips.getLocationOnScreen(tipsAt);
        room.get().findViewById(R.id.voiceChatRoomMain_fl_chatControl).getLocationOnScreen(chatAt);
        assertEquals("Inviting players", tips.getText().toString());
        assertTrue(tips.getHeight() > 0 && tipsAt[1] + tips.getHeight() <= chatAt[1]);
        long t = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 40, 100 + i * 30, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 500, 400, 0));
        room.get().findViewById(R.id.mTvGuessDrawPaintingPaintSubmit).performClick();
        // the work can't be edited once submitted: the painter confirms
        ShadowDialog.getLatestDialog().findViewById(R.id.universalDialog_tv_confirm).performClick();
        play(room, 5000, () -> taken("/v3/api/drawguess/works"));
        assertTrue(taken("/v3/api/drawguess/works"));

        // the votes are in: Cy (seat 3) guessed that Bo (seat 2) drew the painter's word
        now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        String[] roles = {"painter", "partner", "none", "none", "none", "none"};
        JSONArray players = new JSONArray();
        JSONArray users = new JSONArray();
        for (int seat = 1; seat <= 6; seat++) {
            JSONObject player = new JSONObject().put("info", new JSONObject().put("seatNo", seat)
                    .put("role", roles[seat - 1]).put("isDisplayWork", seat <= 3 ? 1 : 0).put("word", word));
            players.put(seat == 2 ? player.put("voteUsers", new JSONArray().put(new JSONObject().put("userId", 3).put("seatNo", 3)))
                    : seat == 3 ? player.put("voteSeats", new JSONArray().put(2)) : player);
            if (seat <= 3) {
                users.put(new JSONObject().put("userId", seat).put("seatNo", seat).put("portrait", "")
                        .put("nickname", new String[]{"User 1", "Bo", "Cy"}[seat - 1]).put("role", roles[seat - 1]));
            }
        }
        // the app ends each stage at its time by the real clock: the works stay up for a minute, so
        // that a slow machine still finds them
        serverSends(GuessDrawResultMessage.ACTION, new JSONObject().put("msgSeq", 3)
                .put("subject", new JSONObject().put("subjectId", 11).put("title", text("Apple")))
                .put("stageFinishTime", new JSONObject().put("displayVoteFinishTip", now + 500).put("voteDisplay", now + 1000)
                        .put("publishResultTip", now + 1500).put("publishPartner", now + 2000)
                        .put("displayPartnerAndPainter", now + 60000).put("publishResult", now + 62000).put("publishScore", now + 64000))
                .put("players", players).put("settlementUsers", users));
        play(room, 10000, () -> room.get().findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_ll_votedRightUsers) != null);

        // the painter's word is told, with the one guesser who found it
        TextView painterWord = room.get().findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_tv_word);
        assertEquals("Red apple", painterWord.getText().toString());
        ViewGroup votedRight = room.get().findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_ll_votedRightUsers);
        assertEquals(1, votedRight.getChildCount());
        // the painter's work and the partner's stand side by side
        View painterWork = room.get().findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_iv_painterWork);
        View partnerWork = room.get().findViewById(R.id.guessDrawShowPainterAndPartnerWorksHolder_iv_partnerWork);
        play(room, 2000, () -> painterWork.getHeight() > 0);
        assertTrue(painterWork.getHeight() > 0 && painterWork.getRight() <= partnerWork.getLeft());
    }
}
