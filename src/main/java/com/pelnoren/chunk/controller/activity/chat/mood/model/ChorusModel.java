/*
 * Loads a page of chorus messages from the ext chat of IMManagerParty inside a Task posted with
 * postToBackground, then passes the list and page to the callback from a second Task posted with
 * postToUI.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.model;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.ChorusContract;
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;

import java.util.List;

public class ChorusModel implements ChorusContract.IModel {

    /**
     * Dereferenced without a null check when results arrive, so setIModelDataCallback must run
     * before onQueryChorus.
     */
    private ChorusContract.IModelDataCallback mCallback;

    @Override
    public void onQueryChorus(int page) {
        new Task(0, ((task, code, data) -> {
            List<FeedChorusInfo> messages = IMManagerParty.instance().getExtChat().queryMoodChorusMessages(page);
            new Task(0, (task1, code1, data1) -> {
                mCallback.onQueryChorusSuccessful(messages, page);
            }).postToUI();
        })).postToBackground();
    }

    @Override
    public void setIModelDataCallback(ChorusContract.IModelDataCallback callback) {
        this.mCallback = callback;
    }
}
