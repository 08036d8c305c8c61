package com.pelnoren.chunk.controller.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sharing a notice: the sheet's rows show their words, and "copy link" puts the notice's link on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void copyLinkPutsTheLinkOnTheClipboard() {
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1/notice/5";
        Intent intent = ShareActivity.informShare(new Intent(app, ShareActivity.class), "Notice", "A notice", url);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idle();
        View row = activity.findViewById(R.id.ll_copy_link);
        assertEquals("[Copy link]", AppStart.textsOf(row).toString());
        assertTrue(AppStart.showsWhole(activity.getWindow().getDecorView(), "Copy link"));
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Editing a share that came with no share text: the words the user types come back as the share text. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void typedWordsComeBackAsTheShareTextWhenNoneWasGiven() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ShareEditActivity.class)
                .putExtra("share_index", OtherConfig.ShareType.WE_CHAT.ordinal())
                .putExtra("text", "Party night")
                .putExtra("url", "http://127.0.0.1/party/7");
        ShareEditActivity activity = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.atContentView)).setText("Come sing with us");
        ((TopView) activity.findViewById(R.id.topView)).getRightTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Come sing with us", shadowOf(activity).getResultIntent().getStringExtra("share_text"));
    }
}
