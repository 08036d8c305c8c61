/*
 * Presenter that turns on a play-mute intercept through FeedbackToWebHelp when a received intent
 * carries a true "state" extra. It remembers doing so and clears that intercept when the view is
 * destroyed.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.mood.feedback.FeedbackToWebHelp;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;

public class MainWebPresenter extends AbsJsBridgeWebPresenter<JsBridgeWebContract.IModel
        , JsBridgeWebContract.IView<FragmentActivity>> {

    /**
     * Set once and never reset, so the clear on destroy runs only when this presenter set the
     * intercept.
     */
    private boolean hasInterceptPullStream;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isUpdateNotify, Bundle b) {
        super.onIViewReceivedIntent(intent, isUpdateNotify, b);
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("state", false)) {
            hasInterceptPullStream = true;
            FeedbackToWebHelp.INSTANCE.setPlayMuteIntercept();
        }
    }

    @Override
    public void onIViewDestroyed() {
        super.onIViewDestroyed();
        if (hasInterceptPullStream) {
            FeedbackToWebHelp.INSTANCE.clearPlayMuteIntercept();
        }
    }
}
