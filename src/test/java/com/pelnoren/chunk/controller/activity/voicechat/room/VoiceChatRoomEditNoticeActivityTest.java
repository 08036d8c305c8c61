package com.pelnoren.chunk.controller.activity.voicechat.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.SignedInUser;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room owner edits the room notice, which holds at most 30 lines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceChatRoomEditNoticeActivityTest {

    /**
     * A notice of 30 lines refuses one more Enter; with its last line deleted, Enter starts a
     * new line again.
     */
    @Test
    public void enterTypesANewLineAgainOnceALineIsDeletedFromAFullNotice() {
        SignedInUser.signIn(1001, false);
        StringBuilder notice = new StringBuilder("line 1");
        for (int line = 2; line <= 30; line++) {
            notice.append("\nline ").append(line);
        }
        FragmentActivity room = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VoiceChatRoomEditNoticeActivity.open(room, notice.toString(), null);
        Activity editor = Robolectric.buildActivity(VoiceChatRoomEditNoticeActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        EditText content = editor.findViewById(R.id.etContent);
        AppStart.waitFor(content::hasFocus, 2000);

        press(editor, KeyEvent.KEYCODE_ENTER);
        assertEquals(30, content.getText().toString().split("\n", -1).length);
        for (int i = 0; i < "\nline 30".length(); i++) {
            press(editor, KeyEvent.KEYCODE_DEL);
        }
        assertEquals(29, content.getText().toString().split("\n", -1).length);
        press(editor, KeyEvent.KEYCODE_ENTER);

        assertEquals(30, content.getText().toString().split("\n", -1).length);
    }

    private static void press(Activity screen, int keyCode) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
