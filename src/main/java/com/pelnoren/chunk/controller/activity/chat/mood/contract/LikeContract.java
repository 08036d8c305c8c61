/*
 * Declares the parts of the like screen: a view tied to a Fragment that shows pages of
 * FeedLikeInfo and a loading state, a model that loads a page by number, and a presenter whose
 * onRefresh starts a load.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.contract;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.chat.mood.FeedLikeInfo;

import java.util.List;

public interface LikeContract {
    interface IView extends MVPFrameContract.IView<Fragment> {
        void onLikeSuccessful(List<FeedLikeInfo> messages, int page);

        void showLoading(boolean isLoading);
    }

    interface IModel extends MVPFrameContract.IModel {
        void onQueryLike(int page);

        void setIModelDataCallback(IModelDataCallback callback);
    }

    interface IModelDataCallback {
        /**
         * isHaveReadStatus tells whether any loaded item reports a read status.
         */
        void onQueryLikeSuccessful(List<FeedLikeInfo> messages, int page, boolean isHaveReadStatus);
    }

    public static abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void onRefresh(int page);
    }
}
