/*
 * Loads a page of like messages in a Task posted with postToBackground, checks the first page for
 * a read item, and reports list, page and flag from a Task posted with postToUI.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.model;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.LikeContract;
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo;

import java.util.List;

public class LikeModel implements LikeContract.IModel {
    private LikeContract.IModelDataCallback mCallback;

    @Override
    public void onQueryLike(int page) {
        new Task(0, ((task, code, data) -> {
            List<FeedLikeInfo> messages = IMManagerParty.instance().getExtChat().queryMoodLikeMessages(page);
            boolean isHaveReadStatus = false;

            // Only page 0 is scanned, so other pages always report false; items false, true, false
            // stop at index 1 with the flag true.
            if (page == 0) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).isReadStatus()) {
                        isHaveReadStatus = true;
                        break;
                    }
                }
            }

            // Copied because the lambda below may only capture an effectively final local.
            final boolean isHaveReadStatusFinal = isHaveReadStatus;
            new Task(0, (task1, code1, data1) -> {
                mCallback.onQueryLikeSuccessful(messages, page, isHaveReadStatusFinal);
            }).postToUI();
        })).postToBackground();
    }

    @Override
    public void setIModelDataCallback(LikeContract.IModelDataCallback callback) {
        this.mCallback = callback;
    }
}
