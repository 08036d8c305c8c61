package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravoza.js.Bridge;
import com.dravoza.js.config.JsEnum;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;
import com.pelnoren.party.TestPelnoRenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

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
}
