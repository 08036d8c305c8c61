package com.pelnoren.chunk.controller.activity.claw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeActivity;
import com.pelnoren.chunk.controller.activity.claw.home.ClawDollHomeActivity;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.pure.PureVideoActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;
import com.pelnoren.stub.server.ClawDollGameStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The claw doll jobs: the home lists the server's machines; a machine's room opens with its video
 * states; Start game plays a round on the machine (the game stand-in); a win plays back as a prize
 * video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ClawDollActivityTest {

    @Test
    public void homeListsTheMachines() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/portal/hometown",
                "{\"rooms\":[{\"id\":11,\"machineId\":3,\"coin\":20,\"awardName\":\"Brown Bear\",\"prizeName\":\"Brown Bear\",\"status\":1}]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClawDollHomeActivity.Companion.open(from);
        Activity home = Robolectric.buildActivity(ClawDollHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View decor = home.getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Brown Bear"));

        // the first machine's card is drawn whole below the top bar, under no other view
        assertTrue(AppStart.showsWhole(decor, "Brown Bear"));
        assertNull(AppStart.coveringView(home.findViewById(R.id.mItemClawDollHomeRoot)));
    }

    @Test
    public void homeOfPrizeMachinesOnlyShowsTheNewMachinesWhenTheUserComesBack() {
        SignedInUser.signIn(1001, false);
        AppServerStandIn.answerNext("/api/portal/hometown",
                "{\"actualRooms\":[{\"id\":11,\"machineId\":3,\"coin\":20,\"awardName\":\"Brown Bear\",\"prizeName\":\"Brown Bear\",\"status\":1}]}");
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClawDollHomeActivity.Companion.open(from);
        ActivityController<ClawDollHomeActivity> controller = Robolectric.buildActivity(ClawDollHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        View decor = controller.get().getWindow().getDecorView();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Brown Bear"));

        // back from a room: the home asks again, and the server now has another machine
        AppServerStandIn.answerNext("/api/portal/hometown",
                "{\"actualRooms\":[{\"id\":12,\"machineId\":4,\"coin\":20,\"awardName\":\"Blue Whale\",\"prizeName\":\"Blue Whale\",\"status\":1}]}");
        controller.pause().resume();
        AppStart.waitFor(() -> AppStart.textsOf(decor).contains("Blue Whale"));

        assertTrue(AppStart.textsOf(decor).contains("Blue Whale"));
        assertFalse(AppStart.textsOf(decor).contains("Brown Bear"));
    }

    @Test
    public void startGamePlaysARoundOnTheMachine() {
        ActivityController<ClawDollActivity> controller = enterRoomForAGame();
        ClawDollActivity room = controller.get();
        View screen = room.getWindow().getDecorView();
        List<String> before = ClawDollGameStandIn.commands();
        TextView toGuarantee = room.findViewById(R.id.queueTv);
        assertEquals(room.getString(R.string.claw_doll_room_pinch_more_times, 9), toGuarantee.getText().toString());

        // Start game: the machine gives the user a round, and after its 3-2-1 the controls show
        room.findViewById(R.id.startGameBtn).performClick();
        AppStart.waitFor(() -> room.findViewById(R.id.countDownLayout).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View right = room.findViewById(R.id.rightBtn);
        View claw = room.findViewById(R.id.clawDollBtn);
        assertTrue(claw != null && claw.isShown() && claw.getHeight() > 0);
        assertNull(AppStart.coveringView(claw));
        int[] at = new int[2];
        claw.getLocationOnScreen(at);
        assertTrue(at[1] + claw.getHeight() <= screen.getHeight());

        // the user holds right, lets go, and grabs: the machine takes them in that order
        touch(screen, right, MotionEvent.ACTION_DOWN);
        touch(screen, right, MotionEvent.ACTION_UP);
        touch(screen, claw, MotionEvent.ACTION_DOWN);
        touch(screen, claw, MotionEvent.ACTION_UP);
        String missed = room.getString(R.string.claw_doll_room_result_award_content_zai_wan);
        AppStart.waitFor(() -> AppStart.shownDialogTexts().contains(missed));
        List<String> commands = ClawDollGameStandIn.commands();
        assertEquals(List.of("move 1", "stop", "down"), commands.subList(before.size(), commands.size()));

        // the machine missed: the result tells the user 8 more games to the guaranteed catch (10 less
        // the one missed, less this one), and the room's count follows, with Start game back
        assertTrue(AppStart.shownDialogTexts().contains("8"));
        assertEquals(room.getString(R.string.claw_doll_room_pinch_more_times, 8), toGuarantee.getText().toString());
        assertTrue(room.findViewById(R.id.startGameBtn).isShown());
        leave(controller);
    }

    @Test
    public void startGameWithTooFewCoinsOpensTheRecharge() {
        ActivityController<ClawDollActivity> controller = enterRoomForAGame();
        ClawDollActivity room = controller.get();
        ClawDollGameStandIn.failNextStart(402, "Coins short");
        room.findViewById(R.id.startGameBtn).performClick();
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(room).getNextStartedActivity()) != null);
        assertEquals(ClawDollRechargeActivity.class.getName(), next[0].getComponent().getClassName());
        // no game: the start panel stays, without the controls
        assertTrue(room.findViewById(R.id.startGameBtn).isShown());
        assertNull(room.findViewById(R.id.clawDollBtn));
        leave(controller);
    }

    /** A coin room of the server's whose machine is free, entered as the user; the room at phone size. */
    private static ActivityController<ClawDollActivity> enterRoomForAGame() {
        SignedInUser.signIn(1001, false);
        AppStart.mountStorage();
        AppServerStandIn.answerNext("/api/portal/rooms", "{\"trtc\":{\"usersig\":\"sig\"},\"room\":{\"id\":12,\"machineId\":4,"
                + "\"coin\":20,\"status\":1,\"machineState\":\"Idle\",\"gameDuration\":" + ClawDollGameStandIn.PLAY_SECONDS + ","
                + "\"promiseTarget\":10,\"awardName\":\"Brown Bear\",\"groupId\":\"doll12\"},\"user\":{\"id\":\"1001\"},"
                + "\"queue\":{},\"member\":{\"userCount\":1,\"users\":[]},\"successes\":[]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom("12", RoomConfig.RoomTypeEnum.ClawDoll);
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        ActivityController<ClawDollActivity> controller = Robolectric.buildActivity(ClawDollActivity.class, next[0]).setup();
        ClawDollActivity room = controller.get();
        waitUntilLoaded(room);
        return controller;
    }

    /** Ready once the room's data stands in its start panel (the panel shows before it comes) and its loading shade is gone. */
    private static void waitUntilLoaded(ClawDollActivity room) {
        AppStart.waitFor(() -> room.findViewById(R.id.startGameBtn).isShown()
                && room.findViewById(R.id.fullShadeLayout).getVisibility() != View.VISIBLE
                && ((TextView) room.findViewById(R.id.queueTv)).length() > 0);
    }

    /**
     * The user leaves the room, which then takes no more events (a room left open would sync
     * itself on the next test's events, with that test's answers).
     */
    private static void leave(ActivityController<ClawDollActivity> controller) {
        controller.pause().stop().destroy();
        AppStart.waitFor(() -> false, 5_000);
    }

    /** A finger on the screen at the middle of the view. */
    private static void touch(View screen, View view, int action) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void roomShowsItsVideoAndPlaysBackAWin() {
        SignedInUser.signIn(1001, false);
        AppStart.mountStorage();
        AppServerStandIn.answerNext("/api/portal/rooms", "{\"trtc\":{\"usersig\":\"sig\"},\"room\":{\"id\":11,\"machineId\":3,\"coin\":20,\"status\":1,"
                + "\"groupId\":\"doll11\"},\"user\":{\"id\":\"1001\"},\"queue\":{},\"member\":{\"userCount\":1,\"users\":[]},"
                + "\"successes\":[{\"id\":1,\"partyId\":5,\"nickname\":\"Winner\",\"videoUrl\":\"http://127.0.0.1/win.mp4\"}]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom("11", RoomConfig.RoomTypeEnum.ClawDoll);
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(ClawDollActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<ClawDollActivity> controller = Robolectric.buildActivity(ClawDollActivity.class, next[0]).setup();
        ClawDollActivity room = controller.get();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/api/portal/rooms/live") != null);
        View camera = room.findViewById(R.id.clawVideoMainCamera);
        assertTrue(camera.getParent().getParent() instanceof StateFrameLayout);
        // one camera at a time fills the video area: the main one, until the user switches
        assertEquals(((View) camera.getParent()).getHeight(), camera.getHeight());
        assertEquals(View.GONE, room.findViewById(R.id.clawVideoSubCamera).getVisibility());
        // the start button's price is drawn on it, under none of the panel's other buttons
        assertNull(AppStart.coveringView(room.findViewById(R.id.sumTv)));

        // the user slowly drags the machine up past half way and lets go: the wins page takes the
        // screen, its foot on it; the win's playback button plays it
        View screen = room.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
        for (int y = 1400; y >= 100; y -= 100) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t += 500, MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 540, 100, 0));
        RecyclerView wins = room.findViewById(R.id.dollRoomAward_historyRecycler);
        View winsPage = room.findViewById(R.id.clawDollActivity_cl_bottomPageRoot);
        AppStart.waitFor(() -> wins.getChildCount() > 0 && winsPage.getTop() == 0);
        assertTrue(wins.getHeight() > 0);
        assertEquals(0, winsPage.getTop());
        View floatUp = room.findViewById(R.id.dollRoomAward_detailFloatUp);
        int[] at = new int[2];
        floatUp.getLocationOnScreen(at);
        assertTrue(at[1] + floatUp.getHeight() <= screen.getHeight());
        wins.getChildAt(0).findViewById(R.id.itemAwardHistory_tvPlayback).performClick();
        Intent video = shadowOf(room).getNextStartedActivity();
        assertEquals(PureVideoActivity.class.getName(), video.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(PureVideoActivity.class, video).setup().get();
        assertTrue(AppStart.textsOf(player.getWindow().getDecorView()).contains("Winner"));
        // the user leaves the room
        leave(controller);
    }

    /** The room runs until done, for at most 5 s of its clock: 50 ms a step, each drawn as a device's frame. */
    private static void play(Activity room, BooleanSupplier done) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        int t = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            room.getWindow().getDecorView().draw(frame);
            Thread.sleep(10);
        } while ((t += 50) < 5000 && !done.getAsBoolean());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWinsPageTakesTheScreenWithItsPrizesAfterAQuickSwipeAndAfterDetail() throws InterruptedException {
        SignedInUser.signIn(1001, false);
        AppStart.mountStorage();
        AppServerStandIn.answerNext("/api/portal/rooms", "{\"trtc\":{\"usersig\":\"sig\"},\"room\":{\"id\":11,\"machineId\":3,\"coin\":20,\"status\":1,"
                + "\"groupId\":\"doll11\",\"prizes\":[{\"degree\":1,\"prize\":{\"id\":1,\"name\":\"Brown Bear\"}},{\"degree\":2,\"prize\":{\"id\":2,\"name\":\"Blue Cat\"}}],"
                + "\"details\":[{\"imgUrl\":\"http://127.0.0.1/bear.png\",\"prizeId\":1},{\"imgUrl\":\"http://127.0.0.1/cat.png\",\"prizeId\":2}]},"
                + "\"user\":{\"id\":\"1001\"},\"queue\":{},\"member\":{\"userCount\":1,\"users\":[]},\"successes\":[]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new EnterRoomUtils(host).enterRoom("11", RoomConfig.RoomTypeEnum.ClawDoll);
        Intent[] next = new Intent[1];
        AppStart.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        ActivityController<ClawDollActivity> controller = Robolectric.buildActivity(ClawDollActivity.class, next[0]).setup();
        ClawDollActivity room = controller.get();
        waitUntilLoaded(room);
        // the room as it is first drawn: the top bar's back button stands clear of the machine's right-hand buttons
        play(room, () -> true);
        Rect back = new Rect();
        room.findViewById(R.id.backBtnIv).getGlobalVisibleRect(back);
        for (int id : new int[]{R.id.moreOptionLayout, R.id.displaySwitchLayout, R.id.hideTv}) {
            Rect button = new Rect();
            room.findViewById(id).getGlobalVisibleRect(button);
            assertFalse(Rect.intersects(back, button));
        }

        // a quick swipe up from the machine: the wins page takes the screen, its prizes and float-up on it
        View screen = room.getWindow().getDecorView();
        View winsPage = room.findViewById(R.id.clawDollActivity_cl_bottomPageRoot);
        long t = SystemClock.uptimeMillis();
        // from the controls to the top, past half the bar, so the bar's snap ends what the fling began
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1850, 0));
        for (int y = 1750; y >= 150; y -= 100) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 540, 150, 0));
        play(room, () -> false);
        assertEquals(0, winsPage.getTop());
        RecyclerView prizes = room.findViewById(R.id.fragmentClawDollAwardDetail_rvRecycler);
        View prize = prizes.getChildAt(0);
        int[] at = new int[2];
        prize.getLocationOnScreen(at);
        assertTrue(prize.getHeight() > 0 && at[1] >= 0 && at[1] < screen.getHeight());
        View floatUp = room.findViewById(R.id.dollRoomAward_detailFloatUp);
        floatUp.getLocationOnScreen(at);
        assertTrue(at[1] + floatUp.getHeight() <= screen.getHeight());

        // float-up brings the machine back; its Detail button brings the wins page up again, whole
        floatUp.performClick();
        play(room, () -> winsPage.getTop() >= screen.getHeight());
        assertTrue(winsPage.getTop() >= screen.getHeight());
        room.findViewById(R.id.detailBtn).performClick();
        play(room, () -> winsPage.getTop() == 0);
        assertEquals(0, winsPage.getTop());
        leave(controller);
    }
}
