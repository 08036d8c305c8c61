package com.pelnoren.chunk.controller.activity.voicechat.room;

import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.InitType;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomSeatApplyMessage;
import com.pelnoren.chunk.app.widget.PendantAvatarView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2Test;
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagementLogActivity;
import com.pelnoren.chunk.controller.activity.roomsub.manage.voice.VoiceChatRoomManagerActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A signed-in user enters a voice-chat room, answered by the server stand-in, takes a seat, and leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceChatRoomActivityTest {

    private ActivityController<VoiceChatRoomActivity> roomScreen;

    @Before
    public void signedInUser() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        deviceReady();
    }

    /** The microphone granted, and the launcher's environment check passed. */
    static void deviceReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the launcher's environment check, passed on this screen size with the storage mounted
        // (8 GB, 2 GB free), sets up the app's folders
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        assertEquals(InitType.OK, DeviceConfig.getChickEnvironment());
    }

    /**
     * The games' rooms: user 1 signed in and logged in to IM, whose group listener brings the
     * server's game messages. Their animations run without end, so frames come only as play
     * advances the clock.
     */
    public static void gameRoomUser() {
        deviceReady();
        SignedInUser.signIn(1, true);
        ShadowChoreographer.setPaused(true);
    }

    /** A seat application keeps its apply time, a server time in ms. */
    @Test
    public void aSeatApplicationKeepsItsApplyTime() throws Exception {
        VoiceChatRoomSeatApplyMessage apply = new VoiceChatRoomSeatApplyMessage.Builder(28, new JSONObject().put("action", VoiceChatRoomSeatApplyMessage.ACTION)
                .put("content", new JSONObject().put("applyTime", 1_700_000_000_000L).put("seatApplyNum", 1))).build();
        assertEquals(1_700_000_000_000L, apply.getApplyTime());
    }

    /** The user leaves the room: the screen ends. */
    @After
    public void leaveRoom() {
        if (roomScreen != null) {
            roomScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The room runs until done, or for at most millis of its clock: 50 ms a step, each drawn as a
     * device's frame (a MotionLayout moves only as it draws), background work given its turn.
     */
    public static void play(ActivityController<VoiceChatRoomActivity> room, long millis, BooleanSupplier done)
            throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            room.get().getWindow().getDecorView().draw(frame);
            Thread.sleep(10);
        }
    }

    /** The entry that from started, through the microphone step, to the room screen, opened. */
    public static ActivityController<VoiceChatRoomActivity> followEntry(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // the microphone step: granted, it lets the entry go on
        assertEquals(TransPagePermissionActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(TransPagePermissionActivity.class, next[0]).setup();
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(VoiceChatRoomActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<VoiceChatRoomActivity> room = Robolectric.buildActivity(VoiceChatRoomActivity.class, next[0]).setup();
        waitFor(() -> console(room) != null);
        return room;
    }

    public static VoiceChatRoomConsole console(ActivityController<VoiceChatRoomActivity> room) {
        return ((VoiceChatRoomPresenter) room.get().mPresenter).mModel.provideConsole();
    }

    /** The user taps the empty seat (0-based) of this free-seat room and takes it. */
    public static void takeSeat(ActivityController<VoiceChatRoomActivity> room, int seatIndex) {
        ((VoiceChatRoomPresenter) room.get().mPresenter).processSeatClicked(seatIndex, null, false);
        waitFor(() -> console(room).member().queryMemberBySeatIndex(seatIndex) != null);
    }

    @Test
    public void enteringAVoiceChatRoomAndTakingASeat() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2001", RoomConfig.RoomTypeEnum.VoiceChat);
        roomScreen = followEntry(host);
        VoiceChatRoomConsole console = console(roomScreen);
        assertEquals("2001", console.room().provideRoomId());

        // the user takes the first empty seat of this free-seat room
        takeSeat(roomScreen, 0);

        VoiceChatRoomMemberEntity seated = console.member().queryMemberBySeatIndex(0);
        assertNotNull(seated);
        assertEquals(1, seated.getUserId());
        // the emote layer, in which the code plays a seat's emotes where the seat stands, covers the user's seat
        Rect seat = shown(roomScreen.get().findViewById(R.id.voiceChatRoomMain_cl_membersContainer).findViewById(R.id.mPavChatRoomHolderSeat1Avatar));
        assertTrue(shown(roomScreen.get().findViewById(R.id.emoteView)).contains(seat));
    }

    /** A room that the server seats as two hosts and six guests lays out its eight seats, each with its avatar. */
    @Test
    public void aTwoHostRoomShowsItsEightSeats() {
        AppServerStandIn.answerNext("/v3/api/room/members", "{\"roomId\":\"2001\",\"roomCode\":\"2001\","
                + "\"name\":\"Room 2001\",\"trtcRoomId\":\"2001\",\"pullAddr\":\"2001\",\"pullType\":\"trtc\","
                + "\"playMode\":\"chat\",\"seatMode\":\"twoAndSix\",\"gameSeatMode\":\"twoAndSix\",\"groupId\":\"chat2001\","
                + "\"hasPassword\":0,\"seatPermission\":0,\"memberNum\":1,\"members\":[],\"lastUpdateTime\":0,"
                + "\"watchUserUpdateTime\":0,\"singerduel\":{\"style\":{\"styleId\":1}}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2001", RoomConfig.RoomTypeEnum.VoiceChat);
        roomScreen = followEntry(host);
        assertEquals(VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX, console(roomScreen).room().provideRoomSeatMode());
        View seat8 = roomScreen.get().findViewById(R.id.mPavChatRoomHolderSeat8Avatar);
        assertTrue(seat8 instanceof PendantAvatarView);
        // the last seat lies on the screen, with the seats above it
        assertTrue(seat8.getGlobalVisibleRect(new Rect()));
    }

    /**
     * A room holding a silver treasure box, two in all: the user grabs it and its animation shows
     * the 30 beans, then its close button, which closes it; the server then gives the next box, a
     * gold one, whose grab shows 50.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void grabbedTreasureBoxesShowTheirRewardInTheirAnimation() throws Exception {
        gameRoomUser();
        AppServerStandIn.answerNext("/v3/api/room/members", "{\"roomId\":\"2003\",\"roomCode\":\"2003\",\"name\":\"Room 2003\","
                + "\"trtcRoomId\":\"2003\",\"pullAddr\":\"2003\",\"pullType\":\"trtc\",\"playMode\":\"chat\",\"seatMode\":\"eight\","
                + "\"gameSeatMode\":\"eight\",\"groupId\":\"chat2003\",\"hasPassword\":0,\"seatPermission\":0,\"memberNum\":1,\"members\":[],"
                + "\"lastUpdateTime\":0,\"watchUserUpdateTime\":0,\"treasure\":" + treasureBox("t1", "silver") + ",\"treasureNum\":2,"
                + "\"treasureVersion\":1,\"singerduel\":{\"style\":{\"styleId\":1}}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2003", RoomConfig.RoomTypeEnum.VoiceChat);
        roomScreen = followEntry(host);
        grabTreasureBox(30);
        SignedInUser.serverSends("chat2003", "2003", RoomTreasureBoxFinishMessage.ACTION, new JSONObject().put("finishTreasureId", "t1")
                .put("treasureNum", 1).put("treasureVersion", 2).put("treasure", new JSONObject(treasureBox("t2", "gold"))));
        play(roomScreen, 2000, () -> "t2".equals(((VoiceChatRoomPresenter) roomScreen.get().mPresenter).mModel.provideCurrentTreasureBox().getTreasureId()));
        grabTreasureBox(50);
        assertEquals("t2", AppServerStandIn.lastRequest("POST /api/room/treasure").get("treasureId"));
    }

    /** A box that opened half a minute ago and lasts ten more minutes. */
    private static String treasureBox(String id, String type) {
        long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        return "{\"treasureId\":\"" + id + "\",\"treasureType\":\"" + type + "\",\"createTime\":" + (now - 60_000)
                + ",\"prepareTime\":" + (now - 30_000) + ",\"overdueTime\":" + (now + 600_000) + "}";
    }

    /** The user taps the room's box and the server gives beans: its animation shows them whole, and closes at its close button. */
    private void grabTreasureBox(int beans) throws InterruptedException {
        AppServerStandIn.answerNext("/api/room/treasure", "{\"receiveKdNum\":" + beans + ",\"kdNum\":" + beans + ",\"user\":" + user(1, "Me", 0) + "}");
        roomScreen.get().findViewById(R.id.roomMainFragment_iv_treasureBox).performClick();
        Dialog[] opened = new Dialog[1];
        play(roomScreen, 3000, () -> (opened[0] = shownDialogWith(R.id.openTreasureBoxDialog_tbav_treasureBox)) != null);
        ViewGroup animation = opened[0].findViewById(R.id.openTreasureBoxDialog_tbav_treasureBox);
        StrokeTextView reward = animation.findViewById(R.id.tag_0);
        play(roomScreen, 3000, reward::isShown);
        assertEquals(reward.getResources().getString(R.string.room_get_treasure_box_received_kd_num, beans), reward.getText().toString());
        assertTrue(reward.isShown() && shown(reward).width() == reward.getWidth());
        // the close button, the view's last part, shows as the animation ends
        View close = animation.getChildAt(animation.getChildCount() - 1);
        play(roomScreen, 6000, close::isShown);
        tap(close);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!opened[0].isShowing());
    }

    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Leaving: back asks first, with the recommended rooms, each tab a page of the whole pager; the
     * server recommends Mira's chat room, of a family with a nameplate, and Olek's locked KTV room.
     * A first-time user is shown the panel through the guide's holes; the guide tapped away, the
     * user taps Mira's room and enters it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingTheRoomShowsTheRecommendedRoomsPages() {
        HelperUtils.getHelperAppInstance().remove("show_out_room_recommend_guide");
        AppServerStandIn.answerNext("/api/room/leave/recommendations", "{\"list\":["
                + "{\"roomId\":\"2002\",\"roomCode\":\"2002\",\"name\":\"Mira's chat\",\"type\":\"chatRoom\",\"playMode\":\"chat\","
                + "\"memberNum\":5,\"owner\":" + user(9101, "Mira", 0) + ",\"family\":{\"level\":2,\"nameplate\":{\"id\":0,\"text\":\"Stars\"}}},"
                + "{\"roomId\":\"1002\",\"roomCode\":\"1002\",\"name\":\"Olek's KTV\",\"type\":\"normal\",\"hasPassword\":1,"
                + "\"memberNum\":3,\"owner\":" + user(9102, "Olek", 0) + "}]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2001", RoomConfig.RoomTypeEnum.VoiceChat);
        roomScreen = followEntry(host);
        roomScreen.get().onBackPressed();
        ViewPager2[] pager = new ViewPager2[1];
        waitFor(() -> (pager[0] = shownPager()) != null && ((ViewGroup) pager[0].getChildAt(0)).getChildCount() > 0);
        View page = ((ViewGroup) pager[0].getChildAt(0)).getChildAt(0);
        assertEquals(pager[0].getHeight(), page.getHeight());
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2 && !rows.isLayoutRequested());
        // the panel has slid in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        View mira = rows.getChildAt(0);
        View olek = rows.getChildAt(1);
        assertTrue(AppStart.showsWhole(mira, "Mira's chat") && AppStart.showsWhole(mira, "5"));
        assertTrue(AppStart.showsWhole(olek, "Olek's KTV")
                && AppStart.showsWhole(olek, olek.getResources().getString(R.string.voice_room_online_number, 3)));
        assertTrue(mira.findViewById(R.id.familyNameplateView).isShown());
        assertTrue(!olek.findViewById(R.id.familyNameplateView).isShown());

        // the guide's holes show the rooms as they are without it
        View guide = page.getRootView().findViewById(R.id.guideRootView);
        assertTrue(guide.isShown());
        Bitmap underGuide = rowSeen(mira);
        tap(guide);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!guide.isShown());
        assertTrue(underGuide.sameAs(rowSeen(mira)));

        // a moment later, the user taps Mira's room
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(mira);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(VoiceChatRoomActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("2002", next[0].getStringExtra("roomId"));
    }

    /**
     * Leaving, the user taps the second recommended room, Mira's chat: the room screen joins it
     * and shows its name.
     */
    @Test
    public void aRecommendedRoomTappedOnLeavingBecomesTheRoomOnScreen() throws Exception {
        HelperUtils.getHelperAppInstance().setOutRoomRecommendGuide();
        AppServerStandIn.answerNext("/api/room/leave/recommendations", "{\"list\":["
                + "{\"roomId\":\"1002\",\"roomCode\":\"1002\",\"name\":\"Olek's KTV\",\"type\":\"normal\"},"
                + "{\"roomId\":\"2003\",\"roomCode\":\"2003\",\"name\":\"Mira's chat\",\"type\":\"chatRoom\",\"playMode\":\"chat\"}]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2001", RoomConfig.RoomTypeEnum.VoiceChat);
        roomScreen = followEntry(host);
        roomScreen.get().onBackPressed();
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> (rows[0] = shownPager() == null ? null : shownPager().findViewById(R.id.recyclerView)) != null && rows[0].getChildCount() == 2);
        AppServerStandIn.answerNext("/v3/api/room/members", "{\"roomId\":\"2003\",\"roomCode\":\"2003\",\"name\":\"Mira's chat\","
                + "\"trtcRoomId\":\"2003\",\"pullAddr\":\"2003\",\"pullType\":\"trtc\",\"playMode\":\"chat\",\"seatMode\":\"eight\","
                + "\"gameSeatMode\":\"eight\",\"groupId\":\"chat2003\",\"hasPassword\":0,\"seatPermission\":0,\"memberNum\":1,\"members\":[],"
                + "\"lastUpdateTime\":0,\"watchUserUpdateTime\":0,\"singerduel\":{\"style\":{\"styleId\":1}}}");
        rows[0].getChildAt(1).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        roomScreen = RoomActivity2Test.handOver(roomScreen, next[0]);
        // the microphone step, granted
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(TransPagePermissionActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(TransPagePermissionActivity.class, next[0]).setup();
        waitFor(() -> AppStart.showsWhole(roomScreen.get().getWindow().getDecorView(), "Mira's chat"));

        assertTrue(AppStart.showsWhole(roomScreen.get().getWindow().getDecorView(), "Mira's chat"));
        assertEquals("2003", AppServerStandIn.lastRequest("POST /v3/api/room/members").get("roomId"));
    }

    /** The row as its window draws it, less the guide hole's rounded corners (20dp). */
    private static Bitmap rowSeen(View row) {
        View window = row.getRootView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int corner = (int) (20 * row.getResources().getDisplayMetrics().density);
        return Bitmap.createBitmap(shot, at[0] + corner, at[1] + corner, row.getWidth() - 2 * corner, row.getHeight() - 2 * corner);
    }

    /** A chat room that the entry answer makes user 1's own, with Mira (9101) on seat 2 and Olek (9102), an admin, on seat 3. */
    private ActivityController<VoiceChatRoomActivity> enterOwnRoomWithTwoSeated() {
        return enterOwnRoomWithTwoSeated("Mira", "Olek");
    }

    private ActivityController<VoiceChatRoomActivity> enterOwnRoomWithTwoSeated(String mira, String olek) {
        AppServerStandIn.answerNext("/v3/api/room/members", "{\"roomId\":\"2001\",\"roomCode\":\"2001\","
                + "\"name\":\"Room 2001\",\"trtcRoomId\":\"2001\",\"pullAddr\":\"2001\",\"pullType\":\"trtc\","
                + "\"playMode\":\"chat\",\"seatMode\":\"eight\",\"gameSeatMode\":\"eight\",\"groupId\":\"chat2001\","
                + "\"owner\":" + user(1, "Me", 0) + ",\"hasPassword\":0,\"seatPermission\":0,\"memberNum\":3,"
                + "\"members\":[" + user(9101, mira, 2) + "," + user(9102, olek, 3).replaceFirst("\\}$", ",\"isAdmin\":1}") + "],\"lastUpdateTime\":1,"
                + "\"watchUserUpdateTime\":0,\"singerduel\":{\"style\":{\"styleId\":1}}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("2001", RoomConfig.RoomTypeEnum.VoiceChat);
        ActivityController<VoiceChatRoomActivity> room = followEntry(host);
        waitFor(() -> console(room).member().queryMemberBySeatIndex(2) != null);
        return room;
    }

    private static String user(int id, String nickname, int seatNo) {
        return "{\"userId\":" + id + ",\"nickname\":\"" + nickname + "\",\"gender\":1,\"level\":1,\"portrait\":\"\","
                + "\"vipExpires\":0,\"profile\":{}" + (seatNo > 0 ? ",\"seatNo\":" + seatNo + ",\"state\":1" : "") + "}";
    }

    private Dialog shownDialog(String tag) {
        DialogFragment fragment = (DialogFragment) roomScreen.get().getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }

    /** A finger's tap at the middle of the view, given to its window as the screen gives it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The owner taps Mira's seat: her panel's manage button opens the manage dialog (the panel
     * starts in its panel state), whose ban row, tapped, bans her on the mic.
     */
    @Test
    public void aSeatedUsersPanelManageButtonOpensTheManageDialogWhoseBanRowBansHer() {
        roomScreen = enterOwnRoomWithTwoSeated();
        // Olek's admin label with its mic icon stays within his seat's share of the row (it ran over the next seat's)
        View seats = roomScreen.get().findViewById(R.id.voiceChatRoomMain_cl_membersContainer);
        TextView label = seats.findViewById(R.id.mItvChatRoomHolderSeat3Mic);
        waitFor(() -> label.getText().length() > 1 && !label.isLayoutRequested());
        assertTrue(label.getWidth() <= seats.findViewById(R.id.mPavChatRoomHolderSeat4Avatar).getLeft() - seats.findViewById(R.id.mPavChatRoomHolderSeat3Avatar).getLeft());
        AppServerStandIn.answerNext("/api/user/panel", user(9101, "Mira", 0));
        roomScreen.get().findViewById(R.id.mPavChatRoomHolderSeat2Avatar).performClick();
        Dialog[] panel = new Dialog[1];
        waitFor(() -> (panel[0] = shownDialog("UserPanelDialog")) != null
                && panel[0].findViewById(R.id.userPanel_cl_more).getTag(R.id.tag_0) != null);
        panel[0].findViewById(R.id.userPanel_cl_more).performClick();

        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> shownDialog("OperateUserDialogFragment") != null
                && (rows[0] = shownDialog("OperateUserDialogFragment").findViewById(R.id.mOperateUserRecyclerView)).getChildCount() == 3);
        assertNotNull("the manage dialog lists ban, remove from mic and kick", rows[0]);
        tap(rows[0].getChildAt(0));
        waitFor(() -> AppServerStandIn.lastRequest("POST /v3/api/room/voice/forbidden") != null);
        Map<String, String> ban = AppServerStandIn.lastRequest("POST /v3/api/room/voice/forbidden");
        assertNotNull("the tapped ban row asks the server", ban);
        assertEquals("9101", ban.get("userId"));
    }

    /** Two long names on seats side by side, measured as a phone does, each end in an ellipsis within their seat. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longNamesOnNeighbouringSeatsStayWithinTheirSeats() {
        roomScreen = enterOwnRoomWithTwoSeated("Alexandria Featherstonehaugh-Montgomery", "Bartholomew Wolfeschlegelsteinhausen");
        View seats = roomScreen.get().findViewById(R.id.voiceChatRoomMain_cl_membersContainer);
        ViewGroup second = seats.findViewById(R.id.mItvChatRoomHolderSeat2Nickname);
        ViewGroup third = seats.findViewById(R.id.mItvChatRoomHolderSeat3Nickname);
        waitFor(() -> ((TextView) third.getChildAt(1)).getText().length() > 1 && !third.isLayoutRequested());
        assertTrue(second.getLeft() >= 0 && second.getRight() <= third.getLeft());
        assertTrue(((TextView) second.getChildAt(1)).getText().toString().matches("Alexandria.*\u2026"));
        assertTrue(((TextView) third.getChildAt(1)).getText().toString().matches("Barthol.*\u2026"));
    }

    /** The owner opens settings, manager, then the management log: its two entries stand in rows under the heads and tabs. */
    @Test
    public void theRoomManagementLogShowsItsEntriesInRows() {
        roomScreen = enterOwnRoomWithTwoSeated();
        roomScreen.get().findViewById(R.id.ll_manager).performClick();
        ActivityController<VoiceChatRoomManagerActivity> manager = AppStart.nextScreen(VoiceChatRoomManagerActivity.class);
        AppServerStandIn.answerNext("/v3/api/room/admin/logs", "{\"logs\":["
                + "{\"userId\":1,\"nickname\":\"Me\",\"type\":\"Ban\",\"detail\":\"banned\",\"createTime\":1700000200000,\"withUser\":" + user(9101, "Mira", 0) + "},"
                + "{\"userId\":1,\"nickname\":\"Me\",\"type\":\"Kick\",\"detail\":\"removed\",\"createTime\":1700000100000,\"withUser\":" + user(9102, "Olek", 0) + "}]}");
        ((TopView) manager.get().findViewById(R.id.topView)).getRightTextView().performClick();
        ActivityController<RoomManagementLogActivity> log = AppStart.nextScreen(RoomManagementLogActivity.class);
        RecyclerView rows = log.get().findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2 && !rows.isLayoutRequested());

        assertEquals(2, rows.getChildCount());
        Rect roomTab = shown(log.get().findViewById(R.id.tableRowRoom));
        Rect memberTab = shown(log.get().findViewById(R.id.tableRowMember));
        Rect operatorHead = shown(log.get().findViewById(R.id.tvTypeOperator));
        Rect detailHead = shown(log.get().findViewById(R.id.tvTypeDetail));
        Rect first = shown(rows.getChildAt(0));
        Rect second = shown(rows.getChildAt(1));
        // the tabs side by side, the heads in one row under them, the rows one under another under the heads
        assertTrue(memberTab.left >= roomTab.right);
        assertTrue(operatorHead.top >= memberTab.bottom && detailHead.top == operatorHead.top && detailHead.left >= operatorHead.right);
        assertTrue(first.top >= operatorHead.bottom && second.top >= first.bottom);
        log.pause().stop().destroy();
        manager.pause().stop().destroy();
    }

    /** Where the view is seen on the screen; it must be seen. */
    private static Rect shown(View view) {
        Rect seen = new Rect();
        assertTrue(view.getGlobalVisibleRect(seen));
        return seen;
    }

    private static ViewPager2 shownPager() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View pager = dialog.isShowing() ? dialog.findViewById(R.id.viewPage2) : null;
            if (pager instanceof ViewPager2) {
                return (ViewPager2) pager;
            }
        }
        return null;
    }
}
