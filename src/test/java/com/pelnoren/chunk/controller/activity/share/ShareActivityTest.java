package com.pelnoren.chunk.controller.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
}
