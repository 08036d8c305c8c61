/*
 * Shortcut entry that, before the inherited browser flow resolves the launch intent, points it at
 * the URL built for the scan web intent and logs a scan shortcut event.
 */
package com.pelnoren.chunk.controller.shortcut;

import android.content.Intent;
import android.net.Uri;

import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;

public final class ShortcutScanActivity extends BrowserActivity {
    @Override
    protected void onResolveIntent(Intent intent) {
        String url = new WebIntentCreator().buildScanIntent().generateBase64();
        if(url != null) {
            intent.setData(Uri.parse(url));
            intent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", true);
            FacebookEventLogger logger = new FacebookEventLogger(this);
            logger.log(FacebookEventLogger.EventEnum.SHORTCUT_SCAN);
        }
        // Reached even when no URL was built, in which case the browser gets the intent unchanged.
        super.onResolveIntent(intent);
    }
}
