package com.pelnoren.chunk.controller.activity.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a notice: "copy link" puts the notice's link on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1/notice/5";
        Intent intent = ShareActivity.informShare(new Intent(app, ShareActivity.class), "Notice", "A notice", url);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        activity.findViewById(R.id.ll_copy_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
