/*
 * Declares the parts of the comment screen: a view tied to a Fragment that shows pages of
 * FeedCommentInfo and a loading state, a model that loads a page by number, the callback it
 * reports through, and a presenter whose onRefresh starts a load.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.contract;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.chat.mood.FeedCommentInfo;

import java.util.List;

public interface CommentContract {

    interface IView extends MVPFrameContract.IView<Fragment> {
        void onCommentSuccessful(List<FeedCommentInfo> messages, int page);

        void showLoading(boolean isLoading);
    }

    interface IModel extends MVPFrameContract.IModel {
        void onQueryComment(int page);

        void setIModelDataCallback(IModelDataCallback callback);
    }

    interface IModelDataCallback {
        void onQueryCommentSuccessful(List<FeedCommentInfo> messages, int page);
    }

    public static abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void onRefresh(int page);

    }
}
