/*
 * Adds a smart banner to the bottom of the user panel dialog for users at level 12 or below, but
 * only when the root view is a FrameLayout. The banner loads at once and is destroyed when it
 * leaves the window, so its life ends with the dialog's view.
 */
package com.pelnoren.chunk.pay.google.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;

public class AdUserPanelDialog extends UserPanelDialog {

    @Override
    protected void onBindView(View root) {
        final int MAX_SHOW_AD_LEVEL = 12;
        // Users above level 12, or a root of any other layout type, get no ad.
        if (BaseUserConfig.ins().getLevel() <= MAX_SHOW_AD_LEVEL && root instanceof FrameLayout) {
            Context context = root.getContext();
            AdView adView = AdMobBannerGenerator.generatePanelAdView(context, true);
            if (adView != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.BOTTOM;
                adView.setLayoutParams(lp);
                ((FrameLayout) root).addView(adView);
                // Final copy of the view for use inside the anonymous listener.
                final AdView shownAdView = adView;
                adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // The listener unregisters itself before destroy, so it runs only once per
                        // banner.
                        shownAdView.removeOnAttachStateChangeListener(this);
                        shownAdView.destroy();
                    }
                });
            }
        }
    }
}
