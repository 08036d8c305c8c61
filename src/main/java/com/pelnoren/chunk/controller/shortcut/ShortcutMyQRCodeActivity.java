/*
 * Shortcut entry that, before the inherited browser flow resolves the launch intent, points it at
 * the URL built for the QR-code web intent and logs a QR-code shortcut event.
 */
package com.pelnoren.chunk.controller.shortcut;

import android.content.Intent;
import android.net.Uri;

import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;

public final class ShortcutMyQRCodeActivity extends BrowserActivity {
    @Override
    protected void onResolveIntent(Intent intent) {
        String url = new WebIntentCreator().buildQRCodeIntent().generateBase64();
        if(url != null) {
            intent.setData(Uri.parse(url));
            intent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", true);
            FacebookEventLogger logger = new FacebookEventLogger(this);
            logger.log(FacebookEventLogger.EventEnum.SHORTCUT_QRCODE);
        }
        // Runs whether or not a URL was built, so a null URL leaves the intent exactly as it
        // arrived.
        super.onResolveIntent(intent);
    }
}
