/*
 * Defines the three roles of the collected-accompaniment edit screen. The view renders the list
 * and reports selection. The presenter holds selection state and drives requests. The model
 * fetches pages, cancels collections and stores the server's total count. The model reports back
 * only through IModelCallback, which the presenter registers with setCallback before its first
 * request.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.ArrayList;
import java.util.List;

public interface AccompanyCollectEditContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * isFromAdapter false means the change started in the adapter, so the view does not push
         * the select-all flag back into it.
         */
        void onReceivedShowSelectView(boolean isFromAdapter, boolean isSelectAll, int selectNum);

        /**
         * The last argument is the count shown in the selected-count text. The presenter passes
         * either the selected count or the server total.
         */
        void onReceivedAccompanyEditData(AccompanyOperateEnum type, List<AccompanyInfo> infoList, long offsetTime, int serverTotal);

        void onReceivedAccompanyEditDataFail(long offsetTime, int errorCode, String errorMsg);

        void onReceivedDelData(List<AccompanyInfo> infoList);

        void onReceivedChangeDeleteBtnEnable(boolean enable);

        List<AccompanyInfo> provideData();
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void selectAll();

        public abstract void handleBackPressed();

        public abstract void batchCancelCollectAccompany(ArrayList<AccompanyInfo> accompanyInfos);

        public abstract void onSelectSingle(boolean isSelected);

        public abstract void loadMoreData(long offsetTime);
    }

    interface IModel extends MVPFrameContract.IModel {
        void setCallback(IModelCallback callback);

        void requestAccompanyEditData();

        /**
         * isAllSelected lets items on a newly loaded page arrive already checked while select-all
         * is on.
         */
        void requestMoreAccompanyEditData(Context context, long offsetTime, boolean isAllSelected);

        /**
         * When isAllSelected is true, the model sends an all flag instead of listing the ids of
         * the given items.
         */
        void cancelCollectAccompany(Context context, boolean isAllSelected, List<AccompanyInfo> accompanyInfos);

        /**
         * The stored total is what the presenter compares the selected count against to decide
         * whether everything is selected. The presenter lowers it after a successful cancel.
         */
        int provideServerTotalCount();

        void saveServerTotalCount(int severTotal);

        interface IModelCallback {
            void requestAccompanyEditDataSuccess(List<AccompanyInfo> infoList);

            void requestMoreAccompanyEditDataSuccess(List<AccompanyInfo> infoList, long offsetTime);

            void requestMoreAccompanyEditDataFail(long offsetTime, int errorCode, String errorMsg);

            void onCancelAccompanySuccess();

            void onCancelAccompanyFail();
        }
    }
}
