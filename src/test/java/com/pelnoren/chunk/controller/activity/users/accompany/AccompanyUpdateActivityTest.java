package com.pelnoren.chunk.controller.activity.users.accompany;

import static com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.party.TestPelnoRenApplication;
import com.pelnoren.stub.server.AppServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The accompaniment update page, as a singer's song list opens it when a song is not in the local library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccompanyUpdateActivityTest {

    /**
     * A singer's page asked for a song the local library lacks offers the update, a card with Cancel
     * and Confirm side by side; a finger's tap on Confirm opens the update page, which shows the new
     * version's picture, versions, intro, time, description and Update one under another on the
     * screen, and Update fetches the new library from its address.
     */
    @Test
    public void aMissingSongOpensTheUpdatePageWhoseUpdateFetchesTheLibrary() {
        // the page sets its picture's height at every layout, which asks for the next one: frames
        // run only as the clock moves
        ShadowChoreographer.setPaused(true);
        AppStart.mountStorage();
        SignedInUser.signIn(1, false);
        String library = TestPelnoRenApplication.serverUrl() + "/beat/84";
        AppServerStandIn.answerNext("/api/accompany/db", "{\"url\":\"" + library + "\",\"zipMd5\":\"a1\",\"dbMd5\":\"b2\","
                + "\"version\":\"12\",\"versionTime\":\"1700000000\",\"intro\":\"Two new songs\","
                + "\"description\":\"The songs of this week\",\"newItemCount\":\"2\",\"image\":\"\"}");
        Intent singer = new Intent(RuntimeEnvironment.getApplication(), SingerAccompanyActivity.class)
                .putExtra("REQUEST_SONG_SINGERID", "5").putExtra("REQUEST_SONG_BEATID", "84");
        Robolectric.buildActivity(SingerAccompanyActivity.class, singer).setup();
        Dialog[] offer = new Dialog[1];
        // shown from the server's answer, it may be laid out only at the frame after it shows
        waitFor(() -> (offer[0] = ShadowDialog.getLatestDialog()) != null && offer[0].isShowing()
                && offer[0].getWindow().getDecorView().isLaidOut() && !offer[0].getWindow().getDecorView().isLayoutRequested());
        // the offer is a card: its words, then Cancel and Confirm side by side on it, a line between them
        View card = offer[0].findViewById(R.id.universalDialog_ll_root);
        View cancel = textView(card, "Cancel");
        View confirm = textView(card, "Confirm");
        Rect cancelAt = shown(cancel);
        Rect confirmAt = shown(confirm);
        assertTrue(shown(card).contains(cancelAt) && shown(card).contains(confirmAt));
        assertTrue(cancelAt.top == confirmAt.top && cancelAt.right <= confirmAt.left);
        assertFalse(AppStart.textsOf(card).contains("Divider"));
        tap(confirm);

        Activity update = AppStart.nextScreen(AccompanyUpdateActivity.class).get();
        View page = update.getWindow().getDecorView();
        waitFor(() -> AppStart.showsWhole(page, "Two new songs"));
        for (String text : new String[] {"Two new songs", "The songs of this week", "Update"}) {
            assertTrue(text, AppStart.showsWhole(page, text));
        }
        int[] parts = {R.id.ivImage, R.id.tvNewBeatCount, R.id.tvNowVersion, R.id.tvNewVersion, R.id.tvUpdate,
                R.id.tvIntro, R.id.tvUpdateTime, R.id.tvDescription};
        Rect screen = new Rect(0, 0, page.getWidth(), page.getHeight());
        for (int i = 0; i < parts.length; i++) {
            Rect one = shown(update.findViewById(parts[i]));
            assertTrue(update.getResources().getResourceEntryName(parts[i]) + " on the screen", screen.contains(one));
            for (int j = 0; j < i; j++) {
                assertFalse(update.getResources().getResourceEntryName(parts[i]) + " over " + update.getResources().getResourceEntryName(parts[j]),
                        Rect.intersects(one, shown(update.findViewById(parts[j]))));
            }
        }

        update.findViewById(R.id.tvUpdate).performClick();
        waitFor(() -> AppServerStandIn.lastRequest("/beat/84") != null);
        assertNotNull(AppServerStandIn.lastRequest("/beat/84"));
    }

    private static void waitFor(BooleanSupplier done) {
        AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static Rect shown(View view) {
        Rect rect = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(rect) && rect.height() == view.getHeight() && view.getHeight() > 0);
        return rect;
    }

    public static View textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = textView(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
