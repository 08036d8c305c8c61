/*
 * Presenter for a JS-bridge web screen that reads a "temp_token" extra from each received intent.
 * It keeps the token in a field and in UserToken, hands it to the page bridge as the pay token,
 * and clears the UserToken copy when the view is destroyed.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;
import com.dravoza.js.JsIntentSubscriber;

public class AccountUnavailablePresenter extends AbsJsBridgeWebPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<FragmentActivity>> {

    /**
     * Value from the latest intent; null until an intent arrives, and null again if a later intent
     * lacks the extra.
     */
    private String tempToken;

    @Override
    protected JsIntentSubscriber buildJsIntentSubscriber() {
        return new FinallyAloneWebJsIntentSubscriber();
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isUpdateNotify, Bundle b) {
        super.onIViewReceivedIntent(intent, isUpdateNotify, b);
        if (intent != null) {
            tempToken = intent.getStringExtra("temp_token");
            // Runs for every non-null intent, even when the extra is missing, so the shared value
            // follows the latest intent.
            UserToken.updateTempToken(tempToken);
        }
    }

    @Override
    public void onIViewDestroyed() {
        super.onIViewDestroyed();
        // Only the shared UserToken copy is cleared; the field keeps its value.
        UserToken.clearTempToken();
    }

    class FinallyAloneWebJsIntentSubscriber extends BaseJsIntentSubscriber {

        @Override
        protected final String getPayToken() {
            // Reads the outer field at call time, so it returns the most recent intent's token, or
            // null before any intent.
            return tempToken;
        }
    }
}
