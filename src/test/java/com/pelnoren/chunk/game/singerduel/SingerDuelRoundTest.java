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

import androidx.fragment.app.DialogFragment;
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
import com.pelnoren.chunk.controller.activity.voicechat.room.more.VoiceChatMoreDialog;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogFragment;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogTranActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel2v2MatchDialogTranActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchingActivity;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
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

    /** The same game in 2v2: Tess (seat 3) joins the user's team and Olga (seat 4) Boris's, each with a sing and a pan card. */
    private static JSONObject game2v2(int msgSeq, int roundSeatNo) throws Exception {
        JSONObject game = game(msgSeq, roundSeatNo, false);
        for (int seat = 3; seat <= 4; seat++) {
            game.getJSONArray("players").put(new JSONObject().put("userId", seat).put("seatNo", seat).put("hp", 3).put("hpTotal", 3)
                    .put("cards", new JSONArray().put(new JSONObject().put("cardId", seat * 10 + 1).put("cardType", SingerDuelConfig.CardType.SING))
                            .put(new JSONObject().put("cardId", seat * 10 + 2).put("cardType", SingerDuelConfig.CardType.PAN))));
        }
        return game;
    }

    /** The game's start: its animation now, dealing from 1 s to 3 s, card change from 3 s to 5 s. */
    private static JSONObject startOf(JSONObject game) throws Exception {
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        return new JSONObject().put("baseInfo", game).put("animationStartTime", now).put("animationEndTime", now + 1000)
                .put("initCardStartTime", now + 1000).put("initCardEndTime", now + 3000).put("changeCardStartTime", now + 3000)
                .put("changeCardEndTime", now + 5000).put("memberUpdateTime", 2);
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

    /** The matched room's members: the server's answer to the room's entry. */
    private static String room(String roomId, String seatMode, String... members) {
        return "{\"roomId\":\"" + roomId + "\",\"roomCode\":\"" + roomId + "\",\"name\":\"Room " + roomId + "\",\"trtcRoomId\":\"" + roomId
                + "\",\"pullAddr\":\"" + roomId + "\",\"pullType\":\"trtc\",\"playMode\":\"singerduel\",\"seatMode\":\"" + seatMode
                + "\",\"gameSeatMode\":\"" + seatMode + "\",\"groupId\":\"chat" + roomId + "\",\"hasPassword\":0,\"seatPermission\":0,\"memberNum\":"
                + members.length + ",\"members\":[" + String.join(",", members) + "],\"lastUpdateTime\":1,\"watchUserUpdateTime\":0,"
                + "\"singerduel\":{\"style\":{\"styleId\":2}}}";
    }

    /** The singer duel home, entered from the song home's singer duel entry through the pack's download page. */
    private static SingerDuelHomeActivity singerDuelHome() {
        AppStart.mountStorage();
        SignedInUser.signIn(1, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        // the device plays the pack's music and decodes its videos (the result page's banner)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        deviceDecodesVideo();
        FragmentActivity songHome = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(songHome).enterRoom(new EnterRoomConfig.Builder("", RoomConfig.RoomTypeEnum.SingerDuelHome).source("songHome").build(), null);
        ActivityController<SingerDuelResourceDownloadActivity> download = AppStart.nextScreen(SingerDuelResourceDownloadActivity.class);
        ActivityController<SingerDuelHomeActivity> home = AppStart.nextScreen(SingerDuelHomeActivity.class);
        // the download page finished itself when it opened the home; the system destroys it (Robolectric does not),
        // which lifts the link block it holds until then
        assertTrue(download.get().isFinishing());
        download.pause().stop().destroy();
        return home.get();
    }

    /** The matched room, reached from the matching page through the main screen and the microphone step; its animations run only as its clock is played on. */
    private static ActivityController<VoiceChatRoomActivity> matchedRoom() throws InterruptedException {
        AppStart.nextScreen(SingerDuelMatchingActivity.class);
        AppStart.nextScreen(PelnoRenActivity.class);
        AppStart.nextScreen(TransPagePermissionActivity.class);
        ActivityController<VoiceChatRoomActivity> room = AppStart.nextScreen(VoiceChatRoomActivity.class);
        VoiceChatRoomActivityTest.play(room, 3000, () -> false);
        return room;
    }

    /** The chat's newest row, seen whole. */
    private static View newestChatRow(Activity room) {
        RecyclerView chat = room.findViewById(R.id.guessChatHolder_tv_recyclerView);
        RecyclerView.ViewHolder newest = chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1);
        Rect row = new Rect();
        assertTrue("the newest chat row is seen whole", newest != null && newest.itemView.getGlobalVisibleRect(row)
                && row.height() == newest.itemView.getHeight());
        return newest.itemView;
    }

    private static Rect seen(View view) {
        Rect rect = new Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        return rect;
    }

    @Test
    public void aMatchedUserPlaysACardAtBorisAndTheFinalResultOpensTheResultPage() throws Exception {
        SingerDuelHomeActivity home = singerDuelHome();

        // 1v1 match in the second style: the server matches the user on seat 1 with Boris on seat 2 of room 5601
        AppStart.waitFor(() -> home.findViewById(R.id.ivSingerDuelHome1v1Match) != null);
        home.findViewById(R.id.ivSingerDuelHome1v1Match).performClick();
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
        AppServerStandIn.answerNext("/v3/api/room/members", room("5601", "1v1", member(1, "Me", 1), member(2, "Boris", 2)));
        // the room's animations run without end: frames come only as the room's clock is played on
        ShadowChoreographer.setPaused(true);
        dialog[0].findViewById(R.id.singerDuel1v1MatchDialog_tv_start).performClick();
        ActivityController<VoiceChatRoomActivity> room = matchedRoom();

        // two lines typed in the chat before the game: a finger on Chat opens the input
        for (String line : new String[]{"Hello Boris", "Good luck"}) {
            VoiceChatRoomActivityTest.tap(room.get().findViewById(R.id.voiceChatRoomActivity_tv_chat));
            VoiceChatRoomActivityTest.play(room, 1000, () -> chatInput(room.get()) != null);
            ((TextView) chatInput(room.get())).setText(line);
            VoiceChatRoomActivityTest.tap(room.get().findViewById(R.id.voiceChatRoomInputBar_tv_send));
            VoiceChatRoomActivityTest.play(room, 1000, () -> false);
        }

        // the game starts: animation, dealing, card change
        SignedInUser.serverSends("chat5601", "5601", SingerDuelGameStartMessage.ACTION, startOf(game(1, 1, false)));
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
        Rect chat = seen(room.get().findViewById(R.id.guessChatHolder_tv_recyclerView));
        assertTrue(skip.getGlobalVisibleRect(play) && chat.bottom <= play.top);
        // and reads there: its newest row (the game start message, after the two typed lines) is seen whole, the list as tall as two one-line rows or more
        View newest = newestChatRow(room.get());
        int oneLineRow = newest.findViewById(R.id.ivAvatar).getHeight() + ((TextView) newest.findViewById(R.id.tvMessage)).getLineHeight();
        assertTrue(chat.toString(), chat.height() >= 2 * oneLineRow);
        VoiceChatRoomActivityTest.tap(skip.findViewById(R.id.singerDuelButtonAreaHolder_tv_skip));
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v3/api/singerduel/skip/playcard") != null);
        assertEquals("4", AppServerStandIn.lastRequest("/v3/api/singerduel/skip/playcard").get("pipelineId"));

        // the final result: the user on red beat Boris on blue; the result page opens
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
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

    /**
     * 2v2: the user (seat 1) and Tess (seat 3) against Boris (seat 2) and Olga (seat 4). In the user's turn and in
     * Boris's the chat's newest row stands whole under the four seats (and above Skip / Play card); Gift, More and
     * Chat lie on the screen's bottom bar, and a finger on each opens it.
     */
    @Test
    public void in2v2TheChatShowsItsNewestRowUnderTheSeatsAndChatGiftAndMoreOpenByTouch() throws Exception {
        AppServerStandIn.answerNext("/v3/api/singerduel/home", "{\"ingress2v2Switch\":1,\"is2v2OpenAllDay\":1}");
        SingerDuelHomeActivity home = singerDuelHome();
        AppStart.waitFor(() -> home.findViewById(R.id.ivSingerDuelHome2v2Match) != null);
        home.findViewById(R.id.ivSingerDuelHome2v2Match).performClick();
        AppStart.nextScreen(TransPagePermissionActivity.class);
        Activity team = AppStart.nextScreen(SingerDuel2v2MatchDialogTranActivity.class).get();
        AppStart.waitFor(() -> ((RecyclerView) team.findViewById(R.id.rvDialogSingerDuel2v2List)).getChildCount() == 2);
        AppServerStandIn.answerNext("/v3/api/singerduel/match", "{\"roomId\":\"5602\",\"userSeats\":[{\"userId\":1,\"seatNo\":1},"
                + "{\"userId\":2,\"seatNo\":2},{\"userId\":3,\"seatNo\":3},{\"userId\":4,\"seatNo\":4}]}");
        AppServerStandIn.answerNext("/v3/api/room/members", room("5602", "2v2", member(1, "Me", 1), member(2, "Boris", 2),
                member(3, "Tess", 3), member(4, "Olga", 4)));
        ShadowChoreographer.setPaused(true);
        team.findViewById(R.id.tvDialogSingerDuel2v2WaitOrStart).performClick();
        ActivityController<VoiceChatRoomActivity> room = matchedRoom();
        SignedInUser.serverSends("chat5602", "5602", SingerDuelGameStartMessage.ACTION, startOf(game2v2(1, 1)));
        VoiceChatRoomActivityTest.play(room, 6000, () -> false);

        // the user's turn (Play card shows) and Boris's
        View playCard = room.get().findViewById(R.id.singerDuelButtonAreaHolder_fl_mainButton);
        String[] banners = {room.get().getString(R.string.singer_duel_playing_select_card_hint),
                room.get().getString(R.string.singer_duel_playing_waiting_player_hint, 2)};
        for (int turn = 0; turn < 2; turn++) {
            SignedInUser.serverSends("chat5602", "5602", SingerDuelGamePrepareCardMessage.ACTION, turnOf(game2v2(2 + turn, 1 + turn)));
            boolean usersTurn = turn == 0;
            String banner = banners[turn];
            VoiceChatRoomActivityTest.play(room, 3000, () -> banner(room.get()).contains(banner) && (!usersTurn || playCard.getAlpha() == 1f));
            Rect row = seen(newestChatRow(room.get()));
            int seatsBottom = Math.max(seen(room.get().findViewById(R.id.singerDuelGameHolder_fl_2v2RedTeamSeatsContainer)).bottom,
                    seen(room.get().findViewById(R.id.singerDuelGameHolder_fl_2v2BlueTeamSeatsContainer)).bottom);
            assertTrue(banner + " " + row, seatsBottom <= row.top && (!usersTurn || row.bottom <= seen(playCard).top));
        }

        // the bottom bar's Gift, More and Chat, each on the screen, open the gift panel, the room's more panel and the chat's input
        int screenWidth = room.get().getResources().getDisplayMetrics().widthPixels;
        int[] buttons = {R.id.voiceChatRoomActivity_iv_gift, R.id.voiceChatRoomActivity_iv_more};
        List<Class<? extends DialogFragment>> panels = List.of(ChatRoomGiftPanelDialog.class, VoiceChatMoreDialog.class);
        for (int i = 0; i < buttons.length; i++) {
            View button = room.get().findViewById(buttons[i]);
            assertTrue(seen(button).right <= screenWidth && seen(button).width() == button.getWidth());
            VoiceChatRoomActivityTest.tap(button);
            Class<? extends DialogFragment> panel = panels.get(i);
            VoiceChatRoomActivityTest.play(room, 3000, () -> shown(room.get(), panel) != null);
            assertTrue(panel.getSimpleName(), shown(room.get(), panel) != null);
            // closed; the user's next tap comes a second later (the bar takes one tap in 500 ms)
            shown(room.get(), panel).dismiss();
            VoiceChatRoomActivityTest.play(room, 1000, () -> false);
        }
        View chat = room.get().findViewById(R.id.voiceChatRoomActivity_tv_chat);
        assertTrue(seen(chat).width() == chat.getWidth());
        VoiceChatRoomActivityTest.tap(chat);
        VoiceChatRoomActivityTest.play(room, 1000, () -> chatInput(room.get()) != null);
        assertTrue(chatInput(room.get()) != null);
        room.pause().stop().destroy();
    }

    /** The chat's input, shown. */
    private static View chatInput(Activity room) {
        View input = room.findViewById(R.id.voiceChatRoomInputBar_mket_content);
        return input != null && input.isShown() ? input : null;
    }

    private static DialogFragment shown(FragmentActivity room, Class<? extends DialogFragment> panel) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (panel.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
