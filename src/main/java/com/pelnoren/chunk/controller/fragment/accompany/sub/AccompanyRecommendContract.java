/*
 * Defines the roles for the recommended-accompaniment list screen. The presenter asks the model
 * for a page of recommendations and handles the collect action. The model reports loading, success
 * or failure through RecommendCallback. The view shows the spinner, receives each page's data or
 * error by page index, and says whether it needs data.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

public interface AccompanyRecommendContract extends AbsAccompanyBaseContract {

    interface IView extends AbsAccompanyBaseContract.IViewFragment, HomeRedirection {

        void showRefreshLoading(boolean show);

        boolean isNeedRequestData();

        void onReceivedAccompanyDataSuccess(int pageIndex, List<AccompanyInfo> list);

        void onReceivedAccompanyDataFail(int pageIndex, int errorCode, String errorMessage);

        void onInitDataAdapter(AccompanyOperateEnum operateEnum);

    }

    interface IModel extends AbsAccompanyBaseContract.IModel {

        /**
         * The model reports results only through this callback, so it must be set before any
         * request is made.
         */
        void setModelCallback(RecommendCallback callback);

        interface RecommendCallback {

            void onRequestHotAccompanyLoading();

            void onRequestRecommendAccompanySuccess(List<AccompanyInfo> list, int pageIndex);

            void onRequestRecommendAccompanyFail(int errorCode, int pageIndex, String msg);

        }

        /**
         * Results arrive through the RecommendCallback methods, each carrying the page index it
         * was requested with.
         */
        void requestRecommendAccompany(Context context, int pageIndex, boolean isByRefreshClick);

    }

    public static abstract class IPresenter extends AbsAccompanyBaseContract.IPresenterHomeFragment<IView, IModel> {

        public abstract void requestRecommendAccompany(int pageIndex, boolean isByRefreshClick);

        /**
         * The position is passed with the entry so the view can update that row.
         */
        public abstract void onCollectAccompany(AccompanyInfo info, int position);

    }

}
