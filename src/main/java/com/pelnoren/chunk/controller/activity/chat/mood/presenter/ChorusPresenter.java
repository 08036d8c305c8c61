/*
 * Connects the chorus view and model: once the view exists it registers itself as the model's
 * callback and calls deleteExceedMaxFeedChorus, each onRefresh asks the model for that page, and
 * each result is passed straight to the view. On resume it records "chat" as the current mood
 * accompany source.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.presenter;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.ChorusContract;
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;

import java.util.List;

public class ChorusPresenter extends ChorusContract.IPresenter implements ChorusContract.IModelDataCallback {

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Must come before any onRefresh, because the model calls this callback without a null
        // check.
        mModel.setIModelDataCallback(this);
        IMManagerParty.instance().getExtChat().deleteExceedMaxFeedChorus();
    }

    @Override
    public void onQueryChorusSuccessful(List<FeedChorusInfo> messages, int page) {
        mView.onChorusSuccessful(messages, page);
    }

    @Override
    public void onRefresh(int page) {
        mModel.onQueryChorus(page);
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
