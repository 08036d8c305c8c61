/*
 * Loads a page of gift messages from the ext chat of IMManagerParty inside a Task posted with
 * postToBackground, then passes the list and page to the callback from a second Task posted with
 * postToUI.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.model;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.GiftContract;
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo;

import java.util.List;

public class GiftModel implements GiftContract.IModel {
    /**
     * Must be set through setIModelDataCallback before onQueryGift, since the result step calls it
     * without a null check.
     */
    private GiftContract.IModelDataCallback mCallback;

    @Override
    public void onQueryGift(int page) {
        new Task(0, ((task, code, data) -> {
            List<FeedGiftsInfo> messages = IMManagerParty.instance().getExtChat().queryMoodGiftMessage(page);
            new Task(0, (task1, code1, data1) -> {
                mCallback.onQueryGiftSuccessful(messages, page);
            }).postToUI();
        })).postToBackground();
    }

    @Override
    public void setIModelDataCallback(GiftContract.IModelDataCallback callback) {
        this.mCallback = callback;
    }
}
