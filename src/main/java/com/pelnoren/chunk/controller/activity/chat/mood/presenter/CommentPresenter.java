/*
 * Connects the comment view and model: it registers as the model's callback when the view is
 * created, shows loading only for page 0 before each load, and passes each result page to the
 * view. On resume it records "chat" as the mood accompany source.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.presenter;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.CommentContract;
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo;

import java.util.List;

public class CommentPresenter extends CommentContract.IPresenter implements CommentContract.IModelDataCallback {

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mModel.setIModelDataCallback(this);
    }

    @Override
    public void onQueryCommentSuccessful(List<FeedCommentInfo> messages, int page) {
        mView.onCommentSuccessful(messages, page);
    }

    @Override
    public void onRefresh(int page) {
        // Page 0 shows the loading state and any later page clears it, e.g. onRefresh(2) calls
        // showLoading(false).
        mView.showLoading(page == 0);
        mModel.onQueryComment(page);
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
