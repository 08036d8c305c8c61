/*
 * Loads a page of comment messages from the ext chat of IMManagerParty inside a Task posted with
 * postToBackground, then passes the list and page to the callback from a second Task posted with
 * postToUI.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.model;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.CommentContract;
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo;

import java.util.List;

public class CommentModel implements CommentContract.IModel {
    /**
     * Read without a null check when a result is delivered, so setIModelDataCallback must run
     * before onQueryComment.
     */
    private CommentContract.IModelDataCallback mCallback;

    @Override
    public void setIModelDataCallback(CommentContract.IModelDataCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onQueryComment(int page) {
        new Task(0, ((task, code, data) -> {
            List<FeedCommentInfo> messages = IMManagerParty.instance().getExtChat().queryMoodCommentMessages(page);
            new Task(0, (task1, code1, data1) -> {
                mCallback.onQueryCommentSuccessful(messages, page);
            }).postToUI();
        })).postToBackground();
    }
}
