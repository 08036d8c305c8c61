package com.pelnoren.chunk.controller.activity.mood.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentInputActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The accompaniment detail's More -> feedback: its reasons listed, one chosen with a remark is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MoodAccompanyDetailActivity2Test {

    private static View lastDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.get(shown.size() - 1).getWindow().getDecorView();
    }

    /** Taps the text as a user does: the clickable view that shows it. */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theFeedbackDialogListsItsReasonsAndSendsTheChosenOneWithARemark() {
        SignedInUser.signIn(1, false);
        MoodAccompanyDetailActivity2.openWithBeatInfo(Robolectric.buildActivity(FragmentActivity.class).setup().get(), 7);
        MoodAccompanyDetailActivity2 detail = AppStart.nextScreen(MoodAccompanyDetailActivity2.class).get();
        detail.findViewById(R.id.topMoreView).performClick();
        AppStart.waitFor(() -> AppStart.shownDialogTexts().contains("Accompany detail feedback"));
        tap(lastDialog(), "Accompany detail feedback");
        AppStart.waitFor(() -> lastDialog().findViewById(R.id.mRvRecordFeedbackListView) != null);

        // the nine reasons of an accompaniment stand whole in the dialog, in rows
        View dialog = lastDialog();
        RecyclerView reasons = dialog.findViewById(R.id.mRvRecordFeedbackListView);
        AppStart.waitFor(() -> reasons.getChildCount() == 9);
        assertEquals(9, reasons.getChildCount());
        assertTrue(AppStart.showsWhole(reasons, "Singing related volume is low") && AppStart.showsWhole(reasons, "Singing related other issues"));

        // other issues, with a remark, is sent as the user's feedback on this accompaniment
        tap(reasons, "Singing related other issues");
        ((EditText) dialog.findViewById(R.id.mEtRecordFeedbackCustomizeInput)).setText("Too quiet at the chorus");
        dialog.findViewById(R.id.mTvRecordFeedbackCustomizeConfirm).performClick();
        AppStart.waitFor(() -> AppServerStandIn.lastRequest("/v2/api/feedback/beat") != null);
        Map<String, String> sent = AppServerStandIn.lastRequest("/v2/api/feedback/beat");
        assertEquals("7", sent.get("beatId"));
        assertEquals("11", sent.get("type"));
        assertEquals("Too quiet at the chorus", sent.get("remark"));
    }

    @Test
    public void anUnsentCommentOnOneMoodIsNotOfferedOnTheNext() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/v2/api/feed/beat/info", "{\"beat\":{\"beatId\":7,\"name\":\"Song 7\"}}");
        AppServerStandIn.answerNext("/v2/api/feed/beat/feeds", "{\"feeds\":[" + mood("m1", 11) + "," + mood("m2", 12) + "]}");
        MoodAccompanyDetailActivity2.openWithBeatInfo(Robolectric.buildActivity(FragmentActivity.class).setup().get(), 7);
        MoodAccompanyDetailActivity2 detail = AppStart.nextScreen(MoodAccompanyDetailActivity2.class).get();
        RecyclerView[] list = new RecyclerView[1];
        AppStart.waitFor(() -> (list[0] = detail.findViewById(R.id.refreshRecyclerView)) != null && list[0].findViewHolderForAdapterPosition(1) != null);
        RecyclerView moods = list[0];

        // a comment is typed on the first mood and left unsent
        moods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemMoodEditComment).performClick();
        ShadowActivity.IntentForResult first = shadowOf(detail).getNextStartedActivityForResult();
        MoodCommentInputActivity input = Robolectric.buildActivity(MoodCommentInputActivity.class, first.intent).setup().get();
        ((EditText) input.findViewById(R.id.commentInputEdit)).setText("Lovely voice");
        input.finish();
        shadowOf(detail).receiveResult(first.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        // the second mood's input, opened a moment later, is empty
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        moods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemMoodEditComment).performClick();
        ShadowActivity.IntentForResult second = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MoodCommentInputActivity.class.getName(), second.intent.getComponent().getClassName());
        assertEquals("", second.intent.getStringExtra("text"));
    }

    /**
     * A finger dragged over the comment bar where no control takes it (above the send button)
     * closes the comment input, and the text typed goes back to the mood's page.
     */
    @Test
    public void aDragOverTheCommentBarBesideItsControlsClosesTheInput() {
        SignedInUser.signIn(1, false);
        AppServerStandIn.answerNext("/v2/api/feed/beat/info", "{\"beat\":{\"beatId\":7,\"name\":\"Song 7\"}}");
        AppServerStandIn.answerNext("/v2/api/feed/beat/feeds", "{\"feeds\":[" + mood("m1", 11) + "]}");
        MoodAccompanyDetailActivity2.openWithBeatInfo(Robolectric.buildActivity(FragmentActivity.class).setup().get(), 7);
        MoodAccompanyDetailActivity2 detail = AppStart.nextScreen(MoodAccompanyDetailActivity2.class).get();
        RecyclerView[] list = new RecyclerView[1];
        AppStart.waitFor(() -> (list[0] = detail.findViewById(R.id.refreshRecyclerView)) != null && list[0].findViewHolderForAdapterPosition(0) != null);
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemMoodEditComment).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
        MoodCommentInputActivity input = Robolectric.buildActivity(MoodCommentInputActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) input.findViewById(R.id.commentInputEdit)).setText("Lovely voice");

        // the bar is taller than its send button: the finger goes down above the button, and slides left
        View send = input.findViewById(R.id.imgSendView);
        int[] sendAt = new int[2];
        int[] barAt = new int[2];
        send.getLocationInWindow(sendAt);
        ((View) send.getParent()).getLocationInWindow(barAt);
        assertTrue(sendAt[1] - barAt[1] > 4);
        float x = sendAt[0] + send.getWidth() / 2f;
        float y = (barAt[1] + sendAt[1]) / 2f;
        View root = input.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x - 80, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(input.isFinishing());
        assertEquals("Lovely voice", shadowOf(input).getResultIntent().getStringExtra("initial_text"));
    }

    private static String mood(String feedId, int userId) {
        return "{\"feedId\":\"" + feedId + "\",\"type\":1,\"user\":{\"userId\":" + userId + ",\"nickname\":\"User " + userId + "\"}}";
    }
}
