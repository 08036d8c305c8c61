/*
 * Presenter that passes lifecycle events on to its view. After the base class handles an intent at
 * creation, a new intent or view destruction, it calls the matching view callback, so both intent
 * paths end in onReceivedIntent.
 */
package com.pelnoren.chunk.controller.activity.family.simple;

import android.content.Intent;
import android.os.Bundle;

public class SimplePresenter extends SimpleContract.IPresenter<SimpleContract.IView, SimpleModel> {

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        mView.onReceivedViewDestroyed();
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isOnCreate, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isOnCreate, savedInstanceState);
        mView.onReceivedIntent();
    }

    @Override
    protected void onIViewReceivedNewIntent(Intent intent) {
        super.onIViewReceivedNewIntent(intent);
        mView.onReceivedIntent();
    }
}
