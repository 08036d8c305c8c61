/*
 * Drives the category detail screen. It takes the category id and name from the launching intent,
 * registers itself as the model's callback, shows loading and requests the first page at offset 0.
 * It then relays each model result to the view. Both values come from fields set by
 * onIViewReceivedIntent, so if the extras lacked them, the request and the title use null.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity;
import com.pelnoren.chunk.model.accompany.CategoryDetailInfo;

public class AccompanyCategoryDetailsPresenter extends AccompanyCategoryDetailsContract.IPresenter
        implements AccompanyCategoryDetailsContract.IModel.CategoryCallback {
    private String mCategoryId;
    private String mCategoryName;

    @Override
    protected void onIViewReceivedIntent(@Nullable Intent intent, boolean isSavedMsgNonNull,
                                         @Nullable Bundle data) {
        super.onIViewReceivedIntent(intent, isSavedMsgNonNull, data);
        if (intent == null) { return; }

        Bundle bundle;
        // No extras, or an empty bundle, leaves both fields as they were.
        if ((bundle = intent.getExtras()) == null || bundle.isEmpty()) { return; }
        if (bundle.containsKey("accompany_category_id")) {
            mCategoryId = bundle.getString("accompany_category_id");
        }
        if (bundle.containsKey("accompany_category_name")) {
            mCategoryName = bundle.getString("accompany_category_name");
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Registered before requestData so the first reply has somewhere to go.
        mModel.setCategoryCallback(this);
        mView.onViewInit(mCategoryName, getOperateEnum());
        mView.onReceivedShowLoading();
        requestData(0);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        mView.notifyDataChange();
    }

    @Override
    public void requestAccompanySuccess(int offset, CategoryDetailInfo info) {
        mView.onReceivedAccompanyDataSuccess(offset, info);
        // Data is delivered before the loading indicator is hidden; on failure the order is
        // reversed.
        mView.onReceivedHideLoading();
    }

    @Override
    public void requestAccompanyFail(int code, String msg) {
        mView.onReceivedHideLoading();
        mView.onReceivedAccompanyDataFail(code, msg);
    }

    @Override
    void requestData(int offset) {
        mModel.requestAccompanyData(mView.onProvideViewInstance(), mCategoryId, offset);
    }

    @Override
    public void openSearchView() {
        // Passes the replace-song and operate mode kept by the base presenter on to the search
        // screen.
        NewAccompanySearchActivity.openSearchAccompany(mView.onProvideViewInstance(), getReplaceSong(),
                getOperateEnum(), 5);
    }
}
