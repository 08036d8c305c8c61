/*
 * Declares the parts of the gift screen: a view tied to a FragmentActivity that shows pages of
 * FeedGiftsInfo, a model that loads a page by number, the callback it reports through, and a
 * presenter whose onRefresh starts a load.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.contract;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.chat.mood.FeedGiftsInfo;

import java.util.List;

public interface GiftContract {
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void onGiftSuccessful(List<FeedGiftsInfo> messages, int page);
    }

    interface IModel extends MVPFrameContract.IModel {
        void onQueryGift(int page);

        void setIModelDataCallback(IModelDataCallback callback);
    }

    interface IModelDataCallback {
        void onQueryGiftSuccessful(List<FeedGiftsInfo> messages, int page);
    }

    public static abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void onRefresh(int page);
    }
}
