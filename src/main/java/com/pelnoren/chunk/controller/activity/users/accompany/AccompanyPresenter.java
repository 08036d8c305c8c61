/*
 * Keeps the accompaniment screen's launch options and hands them out on request.
 * onIViewReceivedIntent reads an operate code and a parcelable song from the extras, and
 * onProvideOperate and onProvideReplaceSong return them. When the extras are absent, the defaults
 * ACCOMPANY_DEFAULT and null stay in place.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

public class AccompanyPresenter extends AccompanyContract.IPresenter
        implements AccompanyContract.IModel.IModelCallback {
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_DEFAULT;
    private MicQueueUserEntity mReplaceSong;

    /**
     * Final, so subclasses cannot replace the callback registration with their own.
     */
    @Override
    protected final void onIViewCreated() {
        mModel.setCallback(this);
    }

    @Override
    protected void onIViewReceivedIntent(@Nullable Intent intent, boolean isSavedMsgNonNull, @Nullable Bundle data) {
        if (intent == null) { return; }
        Bundle bundle;
        if ((bundle = intent.getExtras()) == null || bundle.isEmpty()) { return; }
        if (bundle.containsKey("accompany_operate")) {
            // The stored int is mapped to an enum constant through AccompanyOperateEnum.check
            // rather than kept as a number.
            mOperateEnum = AccompanyOperateEnum.check(bundle.getInt("accompany_operate"));
        }
        if (bundle.containsKey("song_bean")) {
            mReplaceSong = bundle.getParcelable("song_bean");
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
    }

    @Override
    protected final void onIViewDestroyed() {
        super.onIViewDestroyed();
    }

    @Override
    public AccompanyOperateEnum onProvideOperate() {
        return mOperateEnum;
    }

    @Override
    public MicQueueUserEntity onProvideReplaceSong() {
        return mReplaceSong;
    }

}
