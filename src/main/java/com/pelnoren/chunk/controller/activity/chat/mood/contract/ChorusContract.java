/*
 * Declares the parts of the chorus screen: a view tied to a FragmentActivity that shows pages of
 * FeedChorusInfo, a model that loads a page by number, a callback the model reports through, and a
 * presenter whose onRefresh starts a load.
 */
package com.pelnoren.chunk.controller.activity.chat.mood.contract;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.chat.mood.FeedChorusInfo;

import java.util.List;

public interface ChorusContract {
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * page is the number the load was requested with.
         */
        void onChorusSuccessful(List<FeedChorusInfo> messages, int page);

        String getFirstDestroyedMaxId();

        String getFirstMaxId();
    }

    interface IModel extends MVPFrameContract.IModel {
        void onQueryChorus(int page);

        void setIModelDataCallback(IModelDataCallback callback);
    }

    interface IModelDataCallback {
        void onQueryChorusSuccessful(List<FeedChorusInfo> messages, int page);
    }

    public static abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void onRefresh(int page);

    }
}
