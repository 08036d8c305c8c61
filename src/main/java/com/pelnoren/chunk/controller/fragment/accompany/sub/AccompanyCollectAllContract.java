/*
 * Declares the view, model and presenter roles for the collected accompany list screen. The model
 * reports through CollectModelCallback. Its success and fail methods take the same arguments as
 * the view's receive methods, so a presenter can pass results straight through.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

public interface AccompanyCollectAllContract extends AbsAccompanyBaseContract{

    interface IView extends IViewFragment{

        /**
         * Unlike the category screen, the view decides using a force flag and the operate enum.
         */
        boolean isNeedRequestData(boolean isForce, AccompanyOperateEnum operateEnum);

        void onInitDataAdapter(AccompanyOperateEnum operateEnum, boolean isRoom);

        void showRefreshLoading(boolean isRefreshIng);

        void onReceivedAccompanyDataSuccess(List<AccompanyInfo> infos, int offset, long total);

        void onReceivedAccompanyDataFail(long total, int status, String message);

        void onReceiveCancelCollectAccompany(AccompanyInfo info);
    }

    interface IModel extends AbsAccompanyBaseContract.IModel{

        /**
         * onRequestHotAccompanyLoading has no matching view method. The view's only loading hook
         * is showRefreshLoading.
         */
        interface CollectModelCallback{

            void onRequestCollectAccompanySuccess(List<AccompanyInfo> infos, int offset, long total);

            /**
             * A failure still carries a total, so the view can keep a count after an error.
             */
            void onRequestCollectAccompanyFail(long total, int status, String message);

            void onRequestHotAccompanyLoading();
        }

        void setModelCallback(CollectModelCallback callback);

        void requestCollectAccompany(Context context, long categoryId, boolean isGetCache);

        void cancelCollectAccompany(FragmentActivity act, AccompanyInfo category);

        void requestAccompanyInfo(FragmentActivity act, String code, AccompanyInfo accompany);
    }


    /**
     * Redeclaring onRequestAccompanyInfo as abstract forces every concrete presenter to implement
     * it, whatever the base class provides.
     */
    abstract class IPresenter extends IPresenterHomeFragment<IView, IModel> {

        public abstract void requestCollectAccompany(long categoryId, boolean isGetCache);

        public abstract void onEditCollectAccompany(List<AccompanyInfo> accompanies, int defaultPosition);

        public abstract void cancelCollectedAccompany(AccompanyInfo info);

        public abstract void shareAccompany(AccompanyInfo info);

        @Override
        public abstract void onRequestAccompanyInfo(AccompanyInfo info);
    }
}
