/*
 * Initializes the Mobile Ads SDK with the application as this flavor's startup hook.
 */
package com.pelnoren.chunk.pay.google.ad;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.pelnoren.chunk.app.tools.flavors.Initializer;

public class GoogleFlavorInitializer implements Initializer {
    @Override
    public void init(Application app) {
        MobileAds.initialize(app);
    }
}
