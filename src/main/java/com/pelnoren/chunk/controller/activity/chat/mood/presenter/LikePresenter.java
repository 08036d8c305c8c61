/*
 * Connects the like view and model: it registers as the callback when the view is created, shows
 * loading only for page 0, forwards each result page to the view, and sets "chat" as the mood
 * accompany source on resume.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.presenter;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.LikeContract;
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo;

import java.util.List;

public class LikePresenter extends LikeContract.IPresenter implements LikeContract.IModelDataCallback {

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mModel.setIModelDataCallback(this);
    }

    @Override
    public void onQueryLikeSuccessful(List<FeedLikeInfo> messages, int page, boolean isHaveReadStatus) {
        mView.onLikeSuccessful(messages, page);
        // Only a first page containing a read item triggers onReceivedConfigureResultInstructions,
        // and only after the list has been shown.
        if (page == 0 && isHaveReadStatus) {
            mView.onReceivedConfigureResultInstructions(-1, null);
        }
    }

    @Override
    public void onRefresh(int page) {
        mView.showLoading(page == 0);
        mModel.onQueryLike(page);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.setCurrentMoodAccompanySource("chat");
        }
    }
}
