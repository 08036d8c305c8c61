/*
 * Builds banner ad views for two screens and can load them right away: a large banner for the home
 * list and a smart banner for the user panel. loadAd lets a caller create a view first and load it
 * later. Each factory returns null when the context is null.
 */
package com.pelnoren.chunk.pay.google.ad;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelnoren.chunk.app.config.AppConfig;

public class AdMobBannerGenerator {

    @Nullable
    public static AdView generateHomeAdView(Context context, boolean isAutoLoad) {
        AdView adView = null;
        if (context != null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.LARGE_BANNER);
            // The ad unit id depends on AppConfig.isOnline(); the second literal is used whenever
            // that returns false.
            adView.setAdUnitId(AppConfig.isOnline() ? "YOUR_HOME_AD_UNIT_ID" : "ca-app-pub-3940256099942544/6300978111");
            if (isAutoLoad) {
                adView.loadAd(generateAdRequest());
            }
        }
        return adView;
    }

    public static AdView generatePanelAdView(Context context, boolean isAutoLoad) {
        AdView adView = null;
        if (context != null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppConfig.isOnline() ? "YOUR_PANEL_AD_UNIT_ID" : "ca-app-pub-3940256099942544/6300978111");
            if (isAutoLoad) {
                adView.loadAd(generateAdRequest());
            }
        }
        return adView;
    }

    public static void loadAd(AdView adView) {
        if (adView != null) {
            adView.loadAd(generateAdRequest());
        }
    }

    /**
     * Every load uses a plain request with no targeting, extras or keywords.
     */
    private static AdRequest generateAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.build();
    }
}
