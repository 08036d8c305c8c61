package com.pelnoren.chunk.controller.activity.room.view;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.tap;
import static com.pelnoren.party.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.InitType;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.im.message.MicQueueAddMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomRedPacketAppearMessage;
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.controller.activity.roomsub.RoomRankListActivity;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.adapter.room.RoomChatFragmentAdapter;
import com.pelnoren.chunk.controller.fragment.accompany.sub.AccompanyHotFragment;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A signed-in user enters a KTV room from outside, answered by the server stand-in, and uses it: sings,
 * chats, as its owner sets its password, grabs a password red packet, reads its rank list, leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RoomActivity2Test {

    @Before
    public void signedInUser() {
        UserToken.update("1,1700000000,visitor");
        BaseUserConfig.ins().setUserId("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the launcher's environment check, passed on this screen size with the storage mounted
        // (8 GB, 2 GB free), sets up the app's folders
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        DeviceConfig.checkEnvironment(RuntimeEnvironment.getApplication());
        assertEquals(InitType.OK, DeviceConfig.getChickEnvironment());
        // the user has seen the room's swipe guide twice and is not shown it again: a new user's
        // guide swipes the pages until tapped, so a test of another job does not wait on it
        HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
        HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
    }

    private static ActivityController<RoomActivity2> roomScreen;

    /** The user leaves the room: the screen ends, and the app is in no room for the next test. */
    @After
    public void leaveRoom() {
        if (roomScreen != null) {
            roomScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            roomScreen = null;
        }
        // the app's settings outlive the test in this process: the next test's user is new
        HelperUtils.getHelperAppInstance().remove("right_slip_guide");
    }

    /** Enters room 1001 as the app does from a room card and starts the screen it opens. */
    RoomActivity2 enterRoom() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().get();
        new EnterRoomUtils(host).enterRoom("1001", RoomConfig.RoomTypeEnum.Normal);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(RoomActivity2.class.getName(), next[0].getComponent().getClassName());
        roomScreen = Robolectric.buildActivity(RoomActivity2.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return roomScreen.get();
    }

    @Test
    public void enteringARoomShowsItsNameAndCode() {
        RoomActivity2 room = enterRoom();

        // the name scrolls in a MarqueeTextView, whose first child shows it
        assertEquals("Room 1001", ((TextView) ((ViewGroup) room.findViewById(R.id.roomActivity_mtv_roomName)).getChildAt(0)).getText().toString());
        assertEquals(room.getString(R.string.str_no, "1001"), ((TextView) room.findViewById(R.id.room_head_id_tv)).getText().toString());
    }

    @Test
    public void aNewUserIsShownTheSwipeGuideUntilTheyTapItClosed() {
        HelperUtils.getHelperAppInstance().remove("right_slip_guide");
        // the guide swipes the pages on and on until tapped: frames are drawn only as the clock moves
        ShadowChoreographer.setPaused(true);
        RoomActivity2 room = enterRoom();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return room.findViewById(R.id.roomActivity_fl_guideKnown) != null;
        });
        // after 1.5 s it drags the main page two thirds toward the settings page, on its left, and
        // holds it there for a moment
        ViewPager2 pages = room.findViewById(R.id.roomActivity_vp2_content);
        for (int clock = 0; clock < 2300; clock += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(((RecyclerView) pages.getChildAt(0)).computeHorizontalScrollOffset() < pages.getWidth() / 2);

        room.findViewById(R.id.roomActivity_fl_guideKnown).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(room.findViewById(R.id.roomActivity_fl_guideKnown));
        assertEquals(RoomActivity2.MAIN_PAGE_POSITION, pages.getCurrentItem());
        // shown once: a user is shown it on entering until they have closed it twice
        assertEquals(1, HelperUtils.getHelperAppInstance().hasShowRightSlipGuideForGeneralRoom());
    }

    /** The fragments of an activity, those inside fragments too. */
    private static List<Fragment> fragmentsOf(FragmentManager manager, List<Fragment> into) {
        for (Fragment fragment : manager.getFragments()) {
            into.add(fragment);
            fragmentsOf(fragment.getChildFragmentManager(), into);
        }
        return into;
    }

    @Test
    public void aSongPickedFromTheHotListJoinsTheMicQueueAndIsSungOnItsTurn() throws Exception {
        // signed in to IM, where the server's room messages come
        SignedInUser.signIn(1, true);
        pickAndSingASong();
    }

    private void pickAndSingASong() throws Exception {
        String taskId = pickASongAndBeginSinging(0);
        // the accompaniment (20 s) is sung to its end, and the room tells the server the song is finished
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Map<String, String> singers = AppServerStandIn.lastRequest("/api/room/singers");
            return singers != null && "1".equals(singers.get("hasFinishedSong"));
        });
        assertEquals(taskId, AppServerStandIn.lastRequest("/api/room/singers").get("taskId"));
        assertEquals("1", AppServerStandIn.lastRequest("/api/room/singers").get("hasFinishedSong"));
    }

    /** Enters the room, picks the first hot song and, on the user's turn, begins singing it (isDuet 1: as a duet); returns its task. */
    private String pickASongAndBeginSinging(int isDuet) throws Exception {
        RoomActivity2 room = enterRoom();
        // a wired headset is plugged in: the room asks for one before a song; it registers its
        // headset receiver from a background task, so the headset is plugged in once it listens
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(plug).isEmpty());
        room.sendBroadcast(plug);
        shadowOf(Looper.getMainLooper()).idle();

        // the room's song button opens the song list; its Hot tab (the fourth) lists the server's hot songs
        room.onOrderSongClicked();
        shadowOf(Looper.getMainLooper()).idle();
        RoomAccompanyAndMicActivity songs = Robolectric.buildActivity(RoomAccompanyAndMicActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        waitFor(() -> songs.findViewById(R.id.accompanyViewPager) != null);
        ((ViewPager2) songs.findViewById(R.id.accompanyViewPager)).setCurrentItem(3, false);
        AccompanyHotFragment[] hot = new AccompanyHotFragment[1];
        waitFor(() -> (hot[0] = (AccompanyHotFragment) fragmentsOf(songs.getSupportFragmentManager(), new ArrayList<>()).stream()
                .filter(f -> f instanceof AccompanyHotFragment && f.getView() != null).findFirst().orElse(null)) != null);
        RecyclerView hotList = hot[0].getView().findViewById(R.id.refreshRecyclerView);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return hotList.getChildCount() > 0;
        });
        // the user picks the first song: its accompaniment is downloaded, then the song joins the mic queue
        ((ViewGroup) hotList.getChildAt(0)).findViewById(R.id.recordButton).performClick();
        MembersAndMicSequenceManager queue = RoomManager.instance().getMembersAndMicSequenceManager();
        waitFor(queue::isSelfOrderedInMicSequence);
        Map<String, String> ordered = AppServerStandIn.lastRequest("/api/room/micqueues");
        assertEquals(ordered.get("accompanyId"), AppServerStandIn.lastRequest("/api/accompanies").get("accompanyId"));
        assertTrue(queue.isSelfOrderedInMicSequence());

        // the user's turn: the server tells the room's group the singer changed to them, with the
        // task the stand-in gave the song (isDuet 1: a duet, its B part open to the listeners)
        String taskId = "task" + ordered.get("accompanyId");
        JSONObject task = new JSONObject().put("taskId", taskId).put("userId", 1).put("isDuet", isDuet)
                .put("accompany", new JSONObject().put("accompanyId", Integer.parseInt(ordered.get("accompanyId")))
                        .put("accompanyName", ordered.get("accompanyName")).put("lyricUrl", ordered.get("lyricUrl")));
        SignedInUser.serverSends("room1001", "1001", "normal", MicSingerChangedMessage.ACTION, new JSONObject()
                .put("micQueue", new JSONArray().put(task)).put("micQueueLen", 1).put("micQueueUpdateTime", System.currentTimeMillis())
                .put("streamConfig", new JSONObject()).put("seats", new JSONArray()).put("locationSwitch", 0).put("charm", 0));
        // the room asks whether to start now; the user starts singing
        Dialog[] ready = new Dialog[1];
        waitFor(() -> (ready[0] = ShadowDialog.getLatestDialog()) != null && ready[0].findViewById(R.id.btn_begin_sing) != null);
        ready[0].findViewById(R.id.btn_begin_sing).performClick();
        return taskId;
    }

    /**
     * The singer's voice control opens the tune dialog across the screen's width, its tune page at the
     * screen's foot, and it closes by its close icon, and again by Back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSingersTuneDialogClosesByItsCloseIconAndByBack() throws Exception {
        SignedInUser.signIn(1, true);
        pickASongAndBeginSinging(0);
        Dialog tune = openTuneDialog(roomScreen.get());
        View screen = roomScreen.get().getWindow().getDecorView();
        assertEquals(screen.getWidth(), tune.getWindow().getDecorView().getWidth());
        Rect dialog = new Rect();
        assertTrue(tune.findViewById(R.id.roomSingTuneDialog_ll_content).getGlobalVisibleRect(dialog));
        assertEquals(new Rect(0, dialog.top, screen.getWidth(), screen.getHeight()), dialog);
        View page = tune.findViewById(R.id.roomSingTuneDialog_cl_tunePanel);
        Rect seen = new Rect();
        assertTrue(page.getGlobalVisibleRect(seen));
        assertEquals(page.getHeight(), seen.height());
        assertTrue(tune.findViewById(R.id.roomSingTuneDialog_tv_reverberation).getGlobalVisibleRect(new Rect()));
        tune.findViewById(R.id.roomSingTuneDialog_iv_close).performClick();
        play(tune, () -> !tune.isShowing());
        assertFalse(tune.isShowing());

        Dialog again = openTuneDialog(roomScreen.get());
        again.onBackPressed();
        play(again, () -> !again.isShowing());
        assertFalse(again.isShowing());
    }

    /** Taps the voice control until the tune dialog shows (it opens once the accompaniment is prepared), up. */
    private static Dialog openTuneDialog(RoomActivity2 room) throws InterruptedException {
        Dialog[] tune = new Dialog[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View voice = room.findViewById(R.id.roomMainFragment_iv_voiceControl);
            if (voice.isShown()) {
                voice.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            tune[0] = ShadowDialog.getLatestDialog();
            return tune[0] != null && tune[0].isShowing() && tune[0].findViewById(R.id.roomSingTuneDialog_iv_close) != null;
        });
        MotionLayout motion = tune[0].findViewById(R.id.roomSingTuneDialog_ml_container);
        play(tune[0], () -> motion.getProgress() == 1f);
        return tune[0];
    }

    /**
     * Draws the dialog frame by frame (its motion moves only as it draws, by the machine's own clock, so each
     * frame is given 10 ms of it) until done, or for 300 frames.
     */
    private static void play(Dialog dialog, BooleanSupplier done) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            dialog.getWindow().getDecorView().draw(frame);
            Thread.sleep(10);
        }
    }

    /** Enters the room as a user who has seen the room's swipe guide twice, so it is not shown again. */
    private RoomActivity2 enterRoomPastTheGuide() {
        HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
        HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
        try {
            return enterRoom();
        } finally {
            HelperUtils.getHelperAppInstance().remove("right_slip_guide");
        }
    }

    @Test
    public void theOwnerSetsARoomPasswordFromTheSettingsPage() {
        AppServerStandIn.answerNext("/api/room/members", "{\"roomId\":\"1001\",\"roomCode\":\"1001\",\"name\":\"Room 1001\","
                + "\"groupId\":\"room1001\",\"role\":\"owner\"}");
        RoomActivity2 room = enterRoomPastTheGuide();
        // the settings page, left of the room's main page; the owner switches the password on
        ((ViewPager2) room.findViewById(R.id.roomActivity_vp2_content)).setCurrentItem(0, false);
        waitFor(() -> room.findViewById(R.id.chb_password) != null && room.findViewById(R.id.chb_password).isShown());
        room.findViewById(R.id.chb_password).performClick();
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].findViewById(R.id.editPassword_bet_content) != null);

        // the dialog takes the screen's width less its margins, its field and Confirm each a row of it
        View field = dialog[0].findViewById(R.id.editPassword_bet_content);
        View confirm = dialog[0].findViewById(R.id.editPassword_btv_confirm);
        assertTrue(field.getWidth() > room.getWindow().getDecorView().getWidth() / 2);
        assertTrue(confirm.getHeight() > 0 && confirm.getWidth() == field.getWidth() && confirm.getTop() >= field.getBottom());

        ((TextView) field).setText("2468");
        confirm.performClick();
        waitFor(() -> AppServerStandIn.lastRequest("/api/rooms") != null);
        assertEquals("2468", AppServerStandIn.lastRequest("/api/rooms").get("password"));
        assertEquals("1", AppServerStandIn.lastRequest("/api/rooms").get("passwordSwitch"));
    }

    @Test
    public void aGiftTappedInTheGiftPanelIsSentToTheSinger() throws Exception {
        SignedInUser.signIn(1, true);
        BaseUserConfig.ins().setKdNum(1000);
        RoomActivity2 room = enterRoomPastTheGuide();
        // Ann sings: the server tells the room's group the singer changed to her
        JSONObject task = new JSONObject().put("taskId", "task9").put("userId", 2).put("nickname", "Ann")
                .put("accompany", new JSONObject().put("accompanyId", 1).put("accompanyName", "Song 1"));
        SignedInUser.serverSends("room1001", "1001", "normal", MicSingerChangedMessage.ACTION, new JSONObject()
                .put("micQueue", new JSONArray().put(task)).put("micQueueLen", 1).put("micQueueUpdateTime", System.currentTimeMillis())
                .put("streamConfig", new JSONObject()).put("seats", new JSONArray()).put("locationSwitch", 0).put("charm", 0));
        waitFor(() -> RoomManager.instance().getMembersAndMicSequenceManager().getFirstMicSequence() != null);

        // the gift button opens the panel, whose list shows its gifts side by side on the screen
        room.findViewById(R.id.roomMainFragment_iv_sendGift).performClick();
        RecyclerView gifts = room.findViewById(R.id.giftPanelDialog_rv_gifts);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return gifts != null && gifts.getChildCount() > 1 && gifts.getChildAt(0).getHeight() > 0;
        });
        View first = gifts.getChildAt(0);
        Rect shown = new Rect();
        assertTrue(first.getGlobalVisibleRect(shown) && shown.height() == first.getHeight());
        assertTrue(gifts.getChildAt(1).getLeft() >= first.getRight());

        // the user taps the first gift: it is sent to Ann's song
        first.performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AppServerStandIn.lastRequest("/api/room/multi/gifts") != null;
        });
        assertEquals("task9", AppServerStandIn.lastRequest("/api/room/multi/gifts").get("taskId"));
        // the combo frame comes up under the panel, its count choices beside its send-again ring (they lay on one another)
        waitFor(() -> room.findViewById(R.id.roomMainFragment_fl_repeatedGift).isShown());
        Rect choice = new Rect(), ring = new Rect();
        assertTrue(room.findViewById(R.id.room_gift_batter_num999_tv).getGlobalVisibleRect(choice)
                && room.findViewById(R.id.room_gift_batter_progress_layout).getGlobalVisibleRect(ring) && choice.right <= ring.left);
    }

    /** Ann sings a duet; Bo sings its B part, then Cy takes his place: a gift tapped then goes to Ann and Cy, not to Bo. */
    @Test
    public void aGiftToADuetGoesToItsSingersNotToAPartnerWhoLeft() throws Exception {
        SignedInUser.signIn(1, true);
        BaseUserConfig.ins().setKdNum(1000);
        RoomActivity2 room = enterRoomPastTheGuide();
        JSONObject task = new JSONObject().put("taskId", "task9").put("userId", 2).put("nickname", "Ann").put("isDuet", 1)
                .put("accompany", new JSONObject().put("accompanyId", 1).put("accompanyName", "Song 1"));
        SignedInUser.serverSends("room1001", "1001", "normal", MicSingerChangedMessage.ACTION, new JSONObject()
                .put("micQueue", new JSONArray().put(task)).put("micQueueLen", 1).put("micQueueUpdateTime", System.currentTimeMillis())
                .put("streamConfig", new JSONObject()).put("seats", new JSONArray()).put("locationSwitch", 0).put("charm", 0));
        waitFor(() -> RoomManager.instance().getMembersAndMicSequenceManager().getFirstMicSequence() != null);
        // the server tells the room's group that Bo sings B, then that Cy does
        String[][] partners = {{"3", "Bo", "duet1"}, {"4", "Cy", "duet2"}};
        for (String[] partner : partners) {
            long now = System.currentTimeMillis();
            SignedInUser.serverSends("room1001", "1001", "normal", MicDuetChangedMessage.ACTION, new JSONObject().put("taskId", "task9")
                    .put("currentTime", now).put("duetMode", "normal")
                    .put("onMicqueueUser", new JSONObject().put("userId", Integer.parseInt(partner[0])).put("nickname", partner[1]).put("portrait", "")
                            .put("vipExpires", 0).put("duetId", partner[2]).put("source", "apply").put("joinTime", now)
                            .put("accompany", new JSONObject().put("accompanyId", 1).put("accompanyName", "Song 1")))
                    .put("taskUser", new JSONObject().put("userId", 2).put("nickname", "Ann").put("portrait", "").put("vipExpires", 0)));
            int partnerId = Integer.parseInt(partner[0]);
            waitFor(() -> {
                MicQueueUserEntity first = RoomManager.instance().getMembersAndMicSequenceManager().getFirstMicSequence();
                return first != null && first.getCurrentDuetDeputyUser() != null && first.getCurrentDuetDeputyUser().getUserId() == partnerId;
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        room.findViewById(R.id.roomMainFragment_iv_sendGift).performClick();
        RecyclerView gifts = room.findViewById(R.id.giftPanelDialog_rv_gifts);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return gifts != null && gifts.getChildCount() > 1 && gifts.getChildAt(0).getHeight() > 0;
        });
        gifts.getChildAt(0).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AppServerStandIn.lastRequest("/api/room/multi/gifts") != null;
        });
        String users = AppServerStandIn.lastRequest("/api/room/multi/gifts").get("users");
        assertTrue(users, users.contains("\"userId\":2") && users.contains("\"userId\":4"));
        assertFalse(users, users.contains("\"userId\":3"));
    }

    /**
     * Eve sings the server's duet song with its B part open: once her stream is heard, the
     * listener's tap on B opens the song's duet lyric and Confirm applies to sing it; Eve agrees,
     * and the listener sings B with her: the song's lyric on the stage, B lit while her lines play.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aListenerAppliesToSingTheOpenPartOfEvesDuet() throws Exception {
        SignedInUser.signIn(1, true);
        RoomActivity2 room = enterRoomPastTheGuide();
        // the server's song 2 is a duet; Eve's stream is pulled from the server (her song as sung)
        String server = com.pelnoren.party.TestPelnoRenApplication.serverUrl();
        JSONObject task = new JSONObject().put("taskId", "task9").put("userId", 2).put("nickname", "Eve").put("isDuet", 1)
                .put("accompany", new JSONObject().put("accompanyId", 2).put("accompanyName", "Song 2").put("lyricUrl", server + "/lyric/2.ksc"));
        SignedInUser.serverSends("room1001", "1001", "normal", MicSingerChangedMessage.ACTION, new JSONObject()
                .put("micQueue", new JSONArray().put(task)).put("micQueueLen", 1).put("micQueueUpdateTime", System.currentTimeMillis())
                .put("streamConfig", new JSONObject().put("playStream", server + "/beat/2")).put("seats", new JSONArray()).put("locationSwitch", 0).put("charm", 0));
        waitFor(() -> AppServerStandIn.lastRequest("GET /beat/2") != null);
        // the B part tapped as her stream plays: the duet download dialog shows the song with its Confirm
        Dialog[] duet = new Dialog[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // tapped again only while its dialog is not up (a busy machine opens it late)
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown == null || !shown.isShowing() || shown.findViewById(R.id.duetAccompanyDownloadDialog_lv_lyric) == null) {
                room.onAudienceApplyDuet();
                shadowOf(Looper.getMainLooper()).idle();
            }
            duet[0] = ShadowDialog.getLatestDialog();
            return duet[0] != null && duet[0].isShowing() && AppStart.textsOf(duet[0].getWindow().getDecorView()).contains("Confirm two");
        });
        assertTrue(AppStart.textsOf(duet[0].getWindow().getDecorView()).contains("Song 2"));
        // above it the song's lyric, seen with its parts (the duet's lines, A's and B's)
        LyricView3ExtendChorus parts = duet[0].findViewById(R.id.duetAccompanyDownloadDialog_lv_lyric);
        assertTrue(parts.isShown() && parts.getHeight() > 0 && parts.getMode() == LyricView3ExtendChorus.Mode.MODE_PREVIEW_DUET);
        duet[0].findViewById(R.id.duetAccompanyDownloadDialog_fl_button).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return AppServerStandIn.lastRequest("POST /api/room/duet/apply") != null;
        });
        assertEquals("task9", AppServerStandIn.lastRequest("POST /api/room/duet/apply").get("taskId"));

        // Eve agrees: the server tells the room's group that the user is her duet's partner
        long now = System.currentTimeMillis();
        JSONObject partner = new JSONObject().put("userId", 1).put("nickname", "User 1").put("portrait", "").put("vipExpires", 0)
                .put("duetId", "duet1").put("source", "apply").put("joinTime", now)
                .put("accompany", new JSONObject().put("accompanyId", 2).put("accompanyName", "Song 2"));
        SignedInUser.serverSends("room1001", "1001", "normal", MicDuetChangedMessage.ACTION, new JSONObject().put("taskId", "task9")
                .put("currentTime", now).put("duetMode", "normal").put("onMicqueueUser", partner)
                .put("taskUser", new JSONObject().put("userId", 2).put("nickname", "Eve").put("portrait", "").put("vipExpires", 0)));
        // she joins on the room's real-time audio and sings from the downloaded accompaniment: the
        // room tells the server she sings and shows the song's lyric on the stage
        waitFor(() -> AppServerStandIn.lastRequest("POST /api/room/duet/sing") != null);
        assertEquals("duet1", AppServerStandIn.lastRequest("POST /api/room/duet/sing").get("duetId"));
        View lyric = room.findViewById(R.id.roomMainFragment_lv_lyric);
        assertTrue(lyric.isShown() && lyric.getHeight() > 0);
        // Eve sings A's lines, then B's come: B's singer is lit and A's dimmed
        View singingA = room.findViewById(R.id.mLAvMultiPendantAvatarAInMic), singingB = room.findViewById(R.id.mLAvMultiPendantAvatarBInMic);
        BooleanSupplier bSings = () -> singingB.isShown() && singingB.getAlpha() == 1f && singingA.getAlpha() < 1f;
        for (int clock = 0; clock < 15_000 && !bSings.getAsBoolean(); clock += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(bSings.getAsBoolean());
        // her place shows her as the partner, no longer as preparing to join
        TextView waiting = room.findViewById(R.id.mTvMultiPendantAvatarBWaitAdd);
        assertFalse(waiting.isShown() && waiting.getAlpha() > 0f);
        // sung on: no error ends her part
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(AppServerStandIn.lastRequest("POST(DELETE) /api/room/duet/sing"));
    }

    /**
     * Ann's song begins and Bo's joins the queue behind it: the queue message, which tells when the
     * singer changed (a second after the server stamped its message that the singer changed to
     * Ann), reaches the room before that message. The room still turns to Ann and plays her stream.
     */
    @Test
    public void aSingerChangeToldFirstByAQueueMessageStillPlaysTheNewSinger() throws Exception {
        SignedInUser.signIn(1, true);
        enterRoomPastTheGuide();
        String server = com.pelnoren.party.TestPelnoRenApplication.serverUrl();
        long changed = TimeFormat.getServerTimeMillisByLocalWithoutNTP() + 1000;
        JSONObject ann = new JSONObject().put("taskId", "task9").put("userId", 2).put("nickname", "Ann")
                .put("accompany", new JSONObject().put("accompanyId", 1).put("accompanyName", "Song 1"));
        JSONObject bo = new JSONObject().put("taskId", "task10").put("userId", 3).put("nickname", "Bo")
                .put("accompany", new JSONObject().put("accompanyId", 2).put("accompanyName", "Song 2"));
        JSONArray queue = new JSONArray().put(ann).put(bo);
        SignedInUser.serverSends("room1001", "1001", "normal", MicQueueAddMessage.ACTION, new JSONObject().put("task", bo)
                .put("micQueue", queue).put("micQueueLen", 2).put("micQueueUpdateTime", changed).put("latestSingerChangeTime", changed));
        SignedInUser.serverSends("room1001", "1001", "normal", MicSingerChangedMessage.ACTION, new JSONObject()
                .put("micQueue", queue).put("micQueueLen", 2).put("micQueueUpdateTime", changed).put("latestSingerChangeTime", changed)
                .put("streamConfig", new JSONObject().put("playStream", server + "/beat/anns-song")).put("seats", new JSONArray()).put("locationSwitch", 0).put("charm", 0));
        waitFor(() -> AppServerStandIn.lastRequest("GET /beat/anns-song") != null);
        assertNotNull(AppServerStandIn.lastRequest("GET /beat/anns-song"));
    }

    /**
     * The user sings the server's duet song, its B part open, and Ann and Bo apply for B: once the
     * song is heard, the singer's tap on B's place lists them, and the singer agrees to Bo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSingerOfADuetTapsItsOpenPartAndAgreesToAnApplicant() throws Exception {
        SignedInUser.signIn(1, true);
        AppServerStandIn.answerNext("/api/accompany/hots", "{\"list\":[{\"beatId\":2,\"name\":\"Song 2\",\"isDuet\":1},"
                + "{\"beatId\":1,\"name\":\"Song 1\",\"isDuet\":0}]}");
        String taskId = pickASongAndBeginSinging(1);
        // the song is heard: the room tells the server the singer's tune for it
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Map<String, String> tune = AppServerStandIn.lastRequest("POST /v2/api/toning/info");
            return tune != null && taskId.equals(tune.get("taskId")) && "1".equals(tune.get("chance"));
        });
        assertEquals(taskId, AppServerStandIn.lastRequest("POST /v2/api/toning/info").get("taskId"));

        AppServerStandIn.answerNext("/api/room/duet/apply", "{\"users\":["
                + "{\"userId\":2,\"nickname\":\"Ann\",\"portrait\":\"\",\"headset\":\"ordinary\",\"cliOs\":\"android\"},"
                + "{\"userId\":3,\"nickname\":\"Bo\",\"portrait\":\"\",\"headset\":\"ordinary\",\"cliOs\":\"android\"}]}");
        View openB = roomScreen.get().findViewById(R.id.mTvMultiPendantAvatarBWaitAdd);
        assertTrue(openB.isShown());
        tap(openB);
        RecyclerView[] applicants = new RecyclerView[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && (applicants[0] = shown.findViewById(R.id.duetAppliedUsersDialog_rv_users)) != null
                    && applicants[0].getChildCount() == 2;
        });
        assertEquals(taskId, AppServerStandIn.lastRequest("GET /api/room/duet/apply").get("taskId"));
        // the applicants' panel stands at the screen's foot, across its width
        Rect panel = new Rect();
        assertTrue(applicants[0].getRootView().findViewById(R.id.duetAppliedUsersDialog_tell_content).getGlobalVisibleRect(panel));
        View screen = roomScreen.get().getWindow().getDecorView();
        assertEquals(new Rect(0, panel.top, screen.getWidth(), screen.getHeight()), panel);
        assertTrue(AppStart.showsWhole(applicants[0].getChildAt(0), "Ann") && AppStart.showsWhole(applicants[0].getChildAt(1), "Bo"));
        View agreeToBo = applicants[0].getChildAt(1).findViewById(R.id.duetAppliedUsersAdapterHolder_tv_agree);
        assertTrue(agreeToBo.getGlobalVisibleRect(new Rect()));
        tap(agreeToBo);
        waitFor(() -> AppServerStandIn.lastRequest("POST /api/room/duet/apply/agree") != null);
        assertEquals(taskId, AppServerStandIn.lastRequest("POST /api/room/duet/apply/agree").get("taskId"));
        assertEquals("3", AppServerStandIn.lastRequest("POST /api/room/duet/apply/agree").get("userId"));
    }

    @Test
    public void aPasswordRedPacketTakesItsPasswordAndIsGrabbed() throws Exception {
        SignedInUser.signIn(1, true);
        RoomActivity2 room = enterRoomPastTheGuide();
        // the server tells the room's group of a password red packet from Ann, open from now on
        long now = TimeFormat.getServerTimeMillisByLocal();
        JSONObject packet = new JSONObject().put("redpacketId", 7).put("type", 1).put("message", "Happy day")
                .put("createTime", now - 2000).put("receiveTime", now - 1000).put("overdueTime", now + 600_000);
        SignedInUser.serverSends("room1001", "1001", "normal", RoomRedPacketAppearMessage.ACTION,
                new JSONObject().put("userId", 2).put("nickname", "Ann").put("portrait", ""),
                new JSONObject().put("effect", 1).put("redpacket", packet));
        waitFor(() -> room.findViewById(R.id.roomMainFragment_iv_redPacket).isShown());
        room.findViewById(R.id.roomMainFragment_iv_redPacket).performClick();
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                && dialog[0].findViewById(R.id.receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea) != null);
        TextView password = dialog[0].findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketPassword);
        assertEquals("Happy day", password.getText().toString());
        assertTrue(password.isShown());

        // the user taps the password to enter it, then grabs
        dialog[0].findViewById(R.id.receiveRedPacketDialog_ll_passwordRedPacketPasswordHintArea).performClick();
        assertEquals("Happy day", ((TextView) dialog[0].findViewById(R.id.receiveRedPacketDialog_tv_passwordRedPacketPasswordInput)).getText().toString());
        dialog[0].findViewById(R.id.receiveRedPacketDialog_tv_grab).performClick();
        waitFor(() -> AppServerStandIn.lastRequest("/api/room/redpacket") != null);
        assertEquals("7", AppServerStandIn.lastRequest("/api/room/redpacket").get("redpacketId"));
    }

    @Test
    public void theRoomsRankListShowsItsRowsWithoutTheEmptyPage() {
        RoomActivity2 room = enterRoomPastTheGuide();
        AppServerStandIn.answerNext("/api/room/rankings", "{\"consumedKdNum\":30,\"ranking\":["
                + "{\"userId\":2,\"nickname\":\"Ann\",\"portrait\":\"\",\"consumedKdNum\":20},"
                + "{\"userId\":3,\"nickname\":\"Bo\",\"portrait\":\"\",\"consumedKdNum\":10}]}");
        room.findViewById(R.id.roomActivity_ll_ranking).performClick();
        RoomRankListActivity ranks = AppStart.nextScreen(RoomRankListActivity.class).get();
        View page = ranks.getWindow().getDecorView();
        waitFor(() -> AppStart.showsWhole(page, "Bo"));

        assertTrue(AppStart.showsWhole(page, "Ann"));
        for (int id : new int[] {R.id.emptyImg, R.id.tvEmpty, R.id.tvEmptyFeedback}) {
            View empty = ranks.findViewById(id);
            assertTrue(empty == null || !empty.isShown());
        }
    }

    /**
     * Leaving: back shows the rooms the server recommends, Ann's KTV room and Bo's chat room, each
     * in its row; the user taps Out and leaves the room.
     */
    @Test
    public void leavingTheRoomListsTheRecommendedRoomsAndOutLeaves() {
        HelperUtils.getHelperAppInstance().setOutRoomRecommendGuide();
        AppServerStandIn.answerNext("/api/room/leave/recommendations", "{\"list\":["
                + "{\"roomId\":\"1002\",\"roomCode\":\"1002\",\"name\":\"Ann's KTV\",\"type\":\"normal\",\"memberNum\":4,"
                + "\"owner\":{\"userId\":2,\"nickname\":\"Ann\",\"portrait\":\"\"}},"
                + "{\"roomId\":\"2002\",\"roomCode\":\"2002\",\"name\":\"Bo's chat\",\"type\":\"chatRoom\",\"playMode\":\"chat\","
                + "\"memberNum\":6,\"owner\":{\"userId\":3,\"nickname\":\"Bo\",\"portrait\":\"\"}}]}");
        RoomActivity2 room = enterRoomPastTheGuide();
        room.onBackPressed();
        Dialog[] panel = new Dialog[1];
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> {
            panel[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.viewPage2) != null).findFirst().orElse(null);
            return panel[0] != null && (rows[0] = panel[0].findViewById(R.id.recyclerView)) != null && rows[0].getChildCount() == 2;
        });

        assertTrue(AppStart.showsWhole(rows[0].getChildAt(0), "Ann's KTV") && AppStart.showsWhole(rows[0].getChildAt(0), "4"));
        assertTrue(AppStart.showsWhole(rows[0].getChildAt(1), "Bo's chat") && AppStart.showsWhole(rows[0].getChildAt(1), "6"));
        panel[0].findViewById(R.id.outView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
    }

    /**
     * Leaving, the user taps the second recommended room, Bo's KTV: the room screen joins it and
     * shows its name.
     */
    @Test
    public void aRecommendedRoomTappedOnLeavingBecomesTheRoomOnScreen() throws Exception {
        HelperUtils.getHelperAppInstance().setOutRoomRecommendGuide();
        AppServerStandIn.answerNext("/api/room/leave/recommendations", "{\"list\":["
                + "{\"roomId\":\"2002\",\"roomCode\":\"2002\",\"name\":\"Ann's chat\",\"type\":\"chatRoom\",\"playMode\":\"chat\"},"
                + "{\"roomId\":\"1003\",\"roomCode\":\"1003\",\"name\":\"Bo's KTV\",\"type\":\"normal\"}]}");
        RoomActivity2 room = enterRoomPastTheGuide();
        room.onBackPressed();
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && (rows[0] = d.findViewById(R.id.recyclerView)) != null && rows[0].getChildCount() == 2));
        AppServerStandIn.answerNext("/api/room/members", "{\"roomId\":\"1003\",\"roomCode\":\"1003\",\"name\":\"Bo's KTV\",\"groupId\":\"room1003\"}");
        rows[0].getChildAt(1).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(room).getNextStartedActivity()) != null);
        roomScreen = handOver(roomScreen, next[0]);
        TextView name = (TextView) ((ViewGroup) roomScreen.get().findViewById(R.id.roomActivity_mtv_roomName)).getChildAt(0);
        waitFor(() -> "Bo's KTV".equals(name.getText().toString()));

        assertEquals("Bo's KTV", name.getText().toString());
        assertEquals("1003", AppServerStandIn.lastRequest("POST /api/room/members").get("roomId"));
    }

    /**
     * Android hands the running screen the intent it started with FLAG_ACTIVITY_CLEAR_TOP: in
     * onNewIntent when its manifest launch mode is not the standard one, else it ends the screen
     * and creates a new one with the intent. Returns the screen then shown.
     */
    public static <T extends Activity> ActivityController<T> handOver(ActivityController<T> running, Intent started) throws Exception {
        assertEquals(running.get().getClass().getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(started.getComponent(), 0);
        if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            running.newIntent(started);
        } else {
            running.get().finish();
            running.pause().stop().destroy();
            running = Robolectric.buildActivity((Class<T>) running.get().getClass(), started).setup();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return running;
    }

    @Test
    public void aTextTypedInTheInputIsSentToTheRoomAndShownInItsChat() {
        RoomActivity2 room = enterRoom();
        ((ViewPager2) room.findViewById(R.id.roomActivity_vp2_content)).setCurrentItem(RoomActivity2.CHAT_PAGE_POSITION, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = room.findViewById(R.id.chatFragment_rv_groupContent);
        RoomChatFragmentAdapter chat = (RoomChatFragmentAdapter) list.getAdapter();

        ActivityController<TextInputActivity> input = openInputTypeAndSend(room, "hello room");
        waitFor(() -> chat.getItemCount() == 1);
        MemberChatMessage sent = (MemberChatMessage) chat.getItem(0);
        assertEquals("hello room", sent.getTextContent().toString());
        assertEquals(1, sent.getSender().getUserId());
        // 1: the room's IM group took it (2 sending, 3 failed)
        assertEquals(1, sent.getState());
        // the chat shows it over the open input, and still once the input closes
        assertEquals(1, rowsShown(list));
        closeInput(room, input);
        assertEquals(1, rowsShown(list));
        input.pause().stop().destroy();

        input = openInputTypeAndSend(room, "hello again");
        waitFor(() -> chat.getItemCount() == 2);
        assertEquals(2, rowsShown(list));
        closeInput(room, input);
        assertEquals(2, rowsShown(list));
        input.pause().stop().destroy();
    }

    /** Opens the room's input as its input area does, types the text and sends it to the room. */
    private static ActivityController<TextInputActivity> openInputTypeAndSend(RoomActivity2 room, String text) {
        room.onInputAreaClicked(0);
        Intent started = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(TextInputActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TextInputActivity> input = Robolectric.buildActivity(TextInputActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) input.get().findViewById(R.id.roomTextInput_mket_content)).setText(text);
        input.get().findViewById(R.id.roomTextInput_btv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    /** The user closes the input: it finishes, and the room gets its result. */
    private static void closeInput(RoomActivity2 room, ActivityController<TextInputActivity> input) {
        // a moment after the send (the screen takes one tap of a quick double tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        input.get().findViewById(R.id.roomTextInput_v_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.get().isFinishing());
        shadowOf(room).receiveResult(input.getIntent(), shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows that the list lays out inside its padding, where they are drawn. */
    private static int rowsShown(RecyclerView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getBottom() > list.getPaddingTop() && row.getTop() < list.getHeight() - list.getPaddingBottom()) {
                shown++;
            }
        }
        return shown;
    }
}
