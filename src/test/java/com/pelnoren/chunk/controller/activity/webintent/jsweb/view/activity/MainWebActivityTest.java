package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravoza.js.Bridge;
import com.dravoza.js.config.JsEnum;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyUpdateActivityTest;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivityTest;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;
import com.pelnoren.party.TestPelnoRenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A web page opens in the app's browser with the bridge as window.hc; the page's "set title"
 * call through the bridge shows its title in the title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest {

    @Test
    public void pageSetsTitleThroughTheBridge() {
        String url = TestPelnoRenApplication.serverUrl() + "/help";
        MainWebActivity activity = Robolectric.buildActivity(MainWebActivity.class,
                MainWebActivity.getStartIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        // the page's address is built 400 ms after the screen is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup container = activity.findViewById(R.id.webViewContainer);
        // the page's frame takes the screen below the title (the WebView itself is sized by its
        // engine, which Robolectric lacks)
        assertTrue(container.getHeight() > activity.getWindow().getDecorView().getHeight() / 2);
        // and no error bar stands over a page that loads
        assertFalse(activity.findViewById(R.id.webErrorView).isShown());
        WebView webView = (WebView) container.getChildAt(0);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertTrue(shadowWebView.getLastLoadedUrl(), shadowWebView.getLastLoadedUrl().startsWith(url));

        Bridge hc = (Bridge) shadowWebView.getJavascriptInterface("hc");
        hc.postIntent(JsEnum.Action.SetTitle.getWhat(), "{\"title\":\"Help\"}");
        shadowOf(Looper.getMainLooper()).idle();

        TopView topView = activity.findViewById(R.id.webTopView);
        assertEquals("Help", topView.getAppTitleTextView().getText().toString());
    }

    /**
     * The page asks for a picture; the user picks "local album" and comes back with one photo:
     * the page's callback gets the photo's link.
     */
    @Test
    public void aPicturePickedFromTheAlbumReachesThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        String url = TestPelnoRenApplication.serverUrl() + "/help";
        MainWebActivity activity = Robolectric.buildActivity(MainWebActivity.class,
                MainWebActivity.getStartIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowWebView shadowWebView = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0));
        Bridge hc = (Bridge) shadowWebView.getJavascriptInterface("hc");
        hc.postIntent(JsEnum.Action.PickImage.getWhat(), "{\"max\":1,\"callback\":\"app.onPick\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog[] choices = new Dialog[1];
        String local = activity.getString(R.string.friend_circle_cover_type_local);
        AppStart.waitFor(() -> (choices[0] = ShadowDialog.getLatestDialog()) != null
                && AccompanyUpdateActivityTest.textView(choices[0].getWindow().getDecorView(), local) != null);
        VoiceChatRoomActivityTest.tap(AccompanyUpdateActivityTest.textView(choices[0].getWindow().getDecorView(), local));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocalAlbumActivity.class.getName(), album.intent.getComponent().getClassName());

        // the album returns the ticked photo as it does on "done"
        ArrayList<LocalAlbumEntity> picked = new ArrayList<>();
        picked.add(new LocalAlbumEntity("7", "IMG_7.jpg", 1700000000L, "/sdcard/DCIM/Camera/IMG_7.jpg"));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("info", picked));
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowWebView.getLastEvaluatedJavascript();
        assertTrue(String.valueOf(script), script != null && script.startsWith("javascript:app.onPick(") && script.contains("IMG_7.jpg"));
    }
}
