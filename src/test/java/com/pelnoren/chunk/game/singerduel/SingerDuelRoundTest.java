package com.pelnoren.chunk.game.singerduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogFragment;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogTranActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchingActivity;
import com.pelnoren.chunk.game.singerduel.resource.SingerDuelResourceDownloadActivity;
import com.pelnoren.chunk.game.singerduel.settlement.SingerDuelSettlementActivity;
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
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingerDuelRoundTest {

    /** The device's video decoder: every video file holds one short avc track, which a decoder takes. */
    private static void deviceDecodesVideo() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "video");
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 16, 16);
        avc.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        avc.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("video"), avc, new byte[64]);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> { }));
    }

    private static String member(int userId, String nickname, int seatNo) {
        return "{\"userId\":" + userId + ",\"nickname\":\"" + nickname + "\",\"portrait\":\"\",\"gender\":1,\"level\":1,"
                + "\"vipExpires\":0,\"profile\":{},\"seatNo\":" + seatNo + ",\"state\":1}";
    }

    /** The game's state as the server sends it: the user (seat 1) holds a sing and a pan card, Boris (seat 2) a sing and an energy card. */
    private static JSONObject game(int msgSeq, int roundSeatNo, boolean userPlayedSingCard) throws Exception {
        JSONArray mine = new JSONArray();
        if (!userPlayedSingCard) {
            mine.put(new JSONObject().put("cardId", 11).put("cardType", SingerDuelConfig.CardType.SING));
        }
        mine.put(new JSONObject().put("cardId", 12).put("cardType", SingerDuelConfig.CardType.PAN));
        JSONArray his = new JSONArray().put(new JSONObject().put("cardId", 21).put("cardType", SingerDuelConfig.CardType.SING))
                .put(new JSONObject().put("cardId", 22).put("cardType", SingerDuelConfig.CardType.ENERGY));
        return new JSONObject().put("playId", "play1").put("msgSeq", msgSeq).put("turn", 1).put("roundUserSeatNo", roundSeatNo)
                .put("pipelineInfo", new JSONObject().put("pipelineId", msgSeq))
                .put("players", new JSONArray()
                        .put(new JSONObject().put("userId", 1).put("seatNo", 1).put("hp", 3).put("hpTotal", 3).put("cards", mine))
                        .put(new JSONObject().put("userId", 2).put("seatNo", 2).put("hp", 3).put("hpTotal", 3).put("cards", his)));
    }

    /** A round of the given seat: its animation now, its play-card time from 1 s to 30 s. */
    private static JSONObject turnOf(JSONObject game) throws Exception {
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        return new JSONObject().put("baseInfo", game).put("isRoundStart", 1).put("animationStartTime", now).put("animationEndTime", now + 1000)
                .put("playCardStartTime", now + 1000).put("playCardEndTime", now + 30_000)
                .put("playCardTypes", new JSONArray().put(SingerDuelConfig.CardType.SING).put(SingerDuelConfig.CardType.SNATCH)
                        .put(SingerDuelConfig.CardType.PAN).put(SingerDuelConfig.CardType.ENERGY));
    }

    private static JSONObject team(int userId, String nickname, int successNum, int damageTotal) throws Exception {
        JSONObject player = new JSONObject().put("user", new JSONObject(member(userId, nickname, userId))).put("seatNo", userId)
                .put("pendant", "").put("isRunAway", 0)
                .put("playData", new JSONObject().put("isMvp", 0).put("successNum", successNum).put("damageTotal", damageTotal));
        return new JSONObject().put("name", nickname).put("players", new JSONArray().put(player));
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static List<String> banner(Activity room) {
        return AppStart.textsOf(room.findViewById(R.id.singerDuelCenterAreaHolder_tv_banner));
    }

    @Test
    public void aMatchedUserPlaysACardAtBorisAndTheFinalResultOpensTheResultPage() throws Exception {
        AppStart.mountStorage();
        SignedInUser.signIn(1, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        // the device plays the pack's music and decodes its videos (the result page's banner)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        deviceDecodesVideo();
        FragmentActivity songHome = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // the song home's singer duel entry: the pack's download page, then the home
        new EnterRoomUtils(songHome).enterRoom(new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.SingerDuelHome).source("songHome").build(), null);
        ActivityController<SingerDuelResourceDownloadActivity> download = AppStart.nextScreen(SingerDuelResourceDownloadActivity.class);
        ActivityController<SingerDuelHomeActivity> home = AppStart.nextScreen(SingerDuelHomeActivity.class);
        // the download page finished itself when it opened the home; the system destroys it (Robolectric does not),
        // which lifts the link block it holds until then
        assertTrue(download.get().isFinishing());
        download.pause().stop().destroy();

        // 1v1 match in the second style: the server matches the user on seat 1 with Boris on seat 2 of room 5601
        AppStart.waitFor(() -> home.get().findViewById(R.id.ivSingerDuelHome1v1Match) != null);
        home.get().findViewById(R.id.ivSingerDuelHome1v1Match).performClick();
        AppStart.nextScreen(TransPagePermissionActivity.class);
        FragmentActivity matchScreen = AppStart.nextScreen(SingerDuel1v1MatchDialogTranActivity.class).get();
        View[] dialog = new View[1];
        AppStart.waitFor(() -> {
            for (Fragment f : matchScreen.getSupportFragmentManager().getFragments()) {
                if (f instanceof SingerDuel1v1MatchDialogFragment) {
                    dialog[0] = f.getView();
                }
            }
            return dialog[0] != null && ((RecyclerView) dialog[0].findViewById(R.id.singerDuel1v1MatchDialog_rv_styles)).getChildCount() == 2;
        });
        ((RecyclerView) dialog[0].findViewById(R.id.singerDuel1v1MatchDialog_rv_styles)).getChildAt(1).findViewById(R.id.flItemSingerDuelStyle).performClick();
        AppServerStandIn.answerNext("/v3/api/singerduel/match", "{\"roomId\":\"5601\",\"userSeats\":[{\"userId\":1,\"seatNo\":1},{\"userId\":2,\"seatNo\":2}]}");
        AppServerStandIn.answerNext("/v3/api/room/members", "{\"roomId\":\"5601\",\"roomCode\":\"5601\",\"name\":\"Room 5601\",\"trtcRoomId\":\"5601\","
                + "\"pullAddr\":\"5601\",\"pullType\":\"trtc\",\"playMode\":\"singerduel\",\"seatMode\":\"1v1\",\"gameSeatMode\":\"1v1\","
                + "\"groupId\":\"chat5601\",\"hasPassword\":0,\"seatPermission\":0,\"memberNum\":2,\"members\":[" + member(1, "Me", 1) + ","
                + member(2, "Boris", 2) + "],\"lastUpdateTime\":1,\"watchUserUpdateTime\":0,\"singerduel\":{\"style\":{\"styleId\":2}}}");
        // the room's animations run without end: frames come only as the room's clock is played on
        ShadowChoreographer.setPaused(true);
        dialog[0].findViewById(R.id.singerDuel1v1MatchDialog_tv_start).performClick();
        AppStart.nextScreen(SingerDuelMatchingActivity.class);
        // the match's room link goes through the main screen and the microphone step into the room
        AppStart.nextScreen(PelnoRenActivity.class);
        AppStart.nextScreen(TransPagePermissionActivity.class);
        ActivityController<VoiceChatRoomActivity> room = AppStart.nextScreen(VoiceChatRoomActivity.class);
        VoiceChatRoomActivityTest.play(room, 3000, () -> false);

        // the game starts: animation, dealing, card change
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat5601", "5601", SingerDuelGameStartMessage.ACTION, new JSONObject().put("baseInfo", game(1, 1, false))
                .put("animationStartTime", now).put("animationEndTime", now + 1000).put("initCardStartTime", now + 1000)
                .put("initCardEndTime", now + 3000).put("changeCardStartTime", now + 3000).put("changeCardEndTime", now + 5000)
                .put("memberUpdateTime", 2));
        VoiceChatRoomActivityTest.play(room, 6000, () -> false);

        // the user's turn: both hand cards stand side by side, each with its width
        SignedInUser.serverSends("chat5601", "5601", SingerDuelGamePrepareCardMessage.ACTION, turnOf(game(2, 1, false)));
        String chooseCard = room.get().getString(R.string.singer_duel_playing_select_card_hint);
        VoiceChatRoomActivityTest.play(room, 3000, () -> banner(room.get()).contains(chooseCard));
        assertEquals(List.of(chooseCard), banner(room.get()));
        List<View> cards = new ArrayList<>();
        collect(room.get().getWindow().getDecorView(), R.id.singerDuelCardHolder_cl_root, cards);
        assertEquals(2, cards.size());
        Rect first = new Rect();
        Rect second = new Rect();
        assertTrue(cards.get(0).getGlobalVisibleRect(first) && cards.get(1).getGlobalVisibleRect(second));
        assertTrue(first + " " + second, first.width() > 0 && first.height() > first.width() && second.left >= first.right && second.top == first.top);

        // a finger on the sing card aims it at Boris, the one seat it can take; on Play card it sends it at his seat
        VoiceChatRoomActivityTest.tap(cards.get(0));
        String willPlay = room.get().getString(R.string.singer_duel_playing_will_play_card_to_seat_hint, 2,
                room.get().getString(R.string.singer_duel_sing_card));
        VoiceChatRoomActivityTest.play(room, 1000, () -> banner(room.get()).contains(willPlay));
        assertEquals(List.of(willPlay), banner(room.get()));
        // Play card stands whole below the room's title and notice bar and above the raised card
        View playCard = room.get().findViewById(R.id.singerDuelButtonAreaHolder_fl_mainButton);
        Rect title = new Rect();
        Rect play = new Rect();
        assertTrue(room.get().findViewById(R.id.voiceChatRoomActivity_fl_information).getGlobalVisibleRect(title) && playCard.getGlobalVisibleRect(play)
                && cards.get(0).getGlobalVisibleRect(first) && play.height() == playCard.getHeight() && title.bottom <= play.top && play.bottom <= first.top);
        VoiceChatRoomActivityTest.tap(playCard);
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/singerduel/playcard") != null);
        Map<String, String> played = AppServerStandIn.lastRequest("/v3/api/singerduel/playcard");
        assertEquals("11", played.get("cardId"));
        assertEquals("2", played.get("targetSeatNo"));
        assertEquals("play1", played.get("playId"));

        // Boris's turn: the user waits for seat 2
        SignedInUser.serverSends("chat5601", "5601", SingerDuelGamePrepareCardMessage.ACTION, turnOf(game(3, 2, true)));
        String waiting = room.get().getString(R.string.singer_duel_playing_waiting_player_hint, 2);
        VoiceChatRoomActivityTest.play(room, 3000, () -> banner(room.get()).contains(waiting));
        assertEquals(List.of(waiting), banner(room.get()));

        // the user's next turn: the chat ends above Skip, and a finger on Skip skips this turn
        SignedInUser.serverSends("chat5601", "5601", SingerDuelGamePrepareCardMessage.ACTION, turnOf(game(4, 1, true)));
        View skip = room.get().findViewById(R.id.singerDuelButtonAreaHolder_fl_subButton);
        VoiceChatRoomActivityTest.play(room, 3000, () -> banner(room.get()).contains(chooseCard) && skip.getAlpha() == 1f);
        RecyclerView chatList = room.get().findViewById(R.id.guessChatHolder_tv_recyclerView);
        Rect chat = new Rect();
        assertTrue(chatList.getGlobalVisibleRect(chat) && skip.getGlobalVisibleRect(play) && chat.bottom <= play.top);
        // and reads there: its last row (the game start message) is seen whole, the list as tall as two one-line rows or more
        View lastRow = chatList.getChildAt(chatList.getChildCount() - 1);
        TextView message = lastRow.findViewById(R.id.tvMessage);
        int oneLineRow = lastRow.findViewById(R.id.ivAvatar).getHeight() + message.getLineHeight();
        Rect row = new Rect();
        assertTrue(chat + " " + row, lastRow.getGlobalVisibleRect(row) && row.height() == lastRow.getHeight() && chat.height() >= 2 * oneLineRow);
        VoiceChatRoomActivityTest.tap(skip.findViewById(R.id.singerDuelButtonAreaHolder_tv_skip));
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/singerduel/skip/playcard") != null);
        assertEquals("4", AppServerStandIn.lastRequest("/v3/api/singerduel/skip/playcard").get("pipelineId"));

        // the final result: the user on red beat Boris on blue; the result page opens
        now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        SignedInUser.serverSends("chat5601", "5601", SingerDuelGameFinalResultMessage.ACTION, new JSONObject().put("playId", "play1")
                .put("msgSeq", 5).put("turn", 1).put("startTime", now).put("displayFinishTime", now + 150_000).put("winner", "red")
                .put("red", team(1, "Me", 2, 3)).put("blue", team(2, "Boris", 1, 2))
                .put("damageStat", new JSONObject().put("redPlayers", new JSONArray()).put("bluePlayers", new JSONArray()))
                .put("singStat", new JSONObject().put("singNum", 2).put("successNum", 1).put("fullScoreNum", 0).put("lowScoreNum", 1))
                .put("playcardStat", new JSONArray().put(new JSONObject().put("num", 1).put("cardType", SingerDuelConfig.CardType.SING)))
                .put("discardStat", new JSONArray().put(new JSONObject().put("num", 1).put("cardType", SingerDuelConfig.CardType.PAN))));
        Intent[] next = new Intent[1];
        VoiceChatRoomActivityTest.play(room, 5000, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SingerDuelSettlementActivity.class.getName(), next[0].getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SingerDuelSettlementActivity.class, next[0]).setup().get();

        // both teams, the statistics and the buttons fade in with the top banner's video
        AppStart.waitFor(() -> page.findViewById(R.id.singerDuelResult_cl_btn).getAlpha() == 1f, 60_000);
        for (int block : new int[]{R.id.singerDuelResult_ll_team1content, R.id.singerDuelResult_ll_team2content,
                R.id.singerDuelResult_cl_sing_stat_content, R.id.singerDuelResult_ll_cards, R.id.singerDuelResult_cl_btn}) {
            assertEquals(1f, page.findViewById(block).getAlpha(), 0f);
            assertTrue(page.findViewById(block).isShown());
        }
        List<String> texts = AppStart.textsOf(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Me") && texts.contains("Boris")
                && texts.contains(page.getString(R.string.singer_duel_sing_card)) && texts.contains(page.getString(R.string.singer_duel_pan_card))
                && texts.contains(page.getString(R.string.share)));
        room.pause().stop().destroy();
    }
}
