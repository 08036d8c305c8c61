/*
 * Connects the gift view and model: on view creation it registers as the callback, starts loading
 * page 0, then calls deleteExceedMaxFeedGifts; later pages come from onRefresh and every result
 * goes straight to the view.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.presenter;

import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.controller.activity.chat.mood.contract.GiftContract;
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo;

import java.util.List;

public class GiftPresenter extends GiftContract.IPresenter implements GiftContract.IModelDataCallback{

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Set before the page 0 query so its result has a callback to reach.
        mModel.setIModelDataCallback(this);
        mModel.onQueryGift(0);
        IMManagerParty.instance().getExtChat().deleteExceedMaxFeedGifts();
    }

    @Override
    public void onQueryGiftSuccessful(List<FeedGiftsInfo> messages, int page) {
        mView.onGiftSuccessful(messages,page);
    }

    @Override
    public void onRefresh(int page) {
        mModel.onQueryGift(page);
    }


}
