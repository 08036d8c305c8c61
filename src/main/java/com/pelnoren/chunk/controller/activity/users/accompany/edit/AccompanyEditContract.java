/*
 * Contract binding the accompaniment edit screen, its presenter and its model. The model reports
 * loaded data through IModelCallback rather than a return value, so setCallback has to be called
 * before requestAccompanyEditData or the result is dropped. The view exposes only display
 * callbacks, while user actions enter through the abstract presenter methods.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public interface AccompanyEditContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void onReceivedAccompanyEditData(int edityType, String title, List<AccompanyInfo> data);

        /**
         * isRefreshAll tells the view to apply isChecked to every row, not only to the select-all
         * icon.
         */
        void onReceivedShowSelectView(boolean isRefreshAll, boolean isChecked, int selectedNum, String sizeStr);

        void onReceivedDelData(int editType, List<AccompanyInfo> data);

        void onReceivedSortAccompany(Comparator<AccompanyInfo> comparator);

        void onReceivedShowTopTitle(String title);

        void onShowSortView(int editType);

    }

    interface IModel extends MVPFrameContract.IModel {
        void requestAccompanyEditData(int editType);

        void setCallback(IModelCallback callback);

        interface IModelCallback {

            /**
             * totalSize is the sum of getAllBeatFileSize over every item in data.
             */
            void requestAccompanyEditDataSuccess(long totalSize, List<AccompanyInfo> data);

        }
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<AccompanyEditContract.IView, AccompanyEditContract.IModel> {

        public abstract void handleBackPressed();

        public abstract void onSelectSingle(boolean isSelect, long beatId);

        public abstract void selectAll();

        public abstract void sortAccompany();

        /**
         * Receives the adapter's selected rows from the activity's delete click.
         */
        public abstract void deleteAccompany(ArrayList<AccompanyInfo> selectedList);
    }
}
