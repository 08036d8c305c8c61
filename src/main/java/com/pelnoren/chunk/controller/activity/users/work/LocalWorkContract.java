/*
 * Declares the MVP roles for the local works screen: a presenter driven by the screen's search,
 * sort, classify, edit and delete actions; a view bound to a FragmentActivity that receives work
 * lists, search input states and sort and classify labels; and a model that reads, searches,
 * inserts, updates and deletes works and holds the current sort and classify selection. The
 * model's read and search calls return nothing; the IDbReadCallback set through setIDbReadCallback
 * carries read results, search results and single added works.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.util.List;

public interface LocalWorkContract extends MVPFrameContract {
    /**
     * Methods without public can be implemented and called only inside this package, while
     * searchClick, searchClearClick and onEditModeChange are reachable from anywhere.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        abstract void readDbLocalWorkData ();

        public abstract void searchClick (CharSequence key);

        public abstract void searchClearClick ();

        abstract void sortClick ();

        abstract void classifyClick ();

        /**
         * Both take just a workId; the model counterparts are updateWorkFromRedraft and
         * insertWorkFromUpload.
         */
        abstract void update(long workId);

        abstract void insert(long workId);

        abstract void deleteWork(WorkInfo workInfo);

        /**
         * List overload for deleting several works in one call, next to the single-work form.
         */
        abstract void deleteWork(List<WorkInfo> infoList);

        abstract AccompanyInfo getAccompanyInfo(int accompanyId);

        /**
         * Looked up by a backing id, unlike getAccompanyInfo which takes an accompany id.
         */
        abstract AccompanyInfo getImportAccompanyInfo(int backingId);

        /**
         * Two flags: whether edit mode is on and whether it covers all works.
         */
        public abstract void onEditModeChange(boolean isEditMode,boolean isEditAllMode);
    }

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void onReceivedSearchWorkList(List<WorkInfo> searchResultLst);

        void onReceivedAddWorkInfo(WorkInfo workInfo);

        void onReceivedWorkList(List<WorkInfo> localWorkLst);

        void onReceivedShowSearchInputEnable ();

        void onReceivedShowSearchInputDisable ();

        void onReceivedShowSearchInputNormal ();

        void onReceivedShowSearchInputSearching ();

        void onReceivedSortChanged (String sortName);

        void onReceivedClassifyChanged (String classifyName);

        void onViewDestroyed();
    }

    interface IModel extends MVPFrameContract.IModel {

        void setIDbReadCallback (IDbReadCallback idbReadCallback);

        void queryUserAllVisibleWork();

        /**
         * Returns the whole category list, while provideCurrentSelectedLocalWorkClassify returns
         * only the chosen one.
         */
        List<LocalWorkConfig.ClassifyType> provideCurrentLocalWorkClassify ();

        void searchClick(CharSequence key);

        void searchClearClick();

        LocalWorkConfig.SortType provideCurrentSelectedLocalWorkSort ();

        LocalWorkConfig.ClassifyType provideCurrentSelectedLocalWorkClassify ();

        /**
         * Takes the full loaded list of works as input for setting up the category state.
         */
        void initialCurrentWorkClassify (List<WorkInfo> localWorkLst);

        void changeCurrentSelectedLocalWorkClassify(LocalWorkConfig.ClassifyType classifyType);

        void changeCurrentSelectedLocalWorkSort(LocalWorkConfig.SortType sortType);

        void deleteWork(WorkInfo workInfo);

        void deleteWork(List<WorkInfo> infoList);

        void insertWorkFromUpload(long workId);

        void updateWorkFromRedraft(long workId);

        AccompanyInfo getAccompanyInfo(int accompanyId);

        AccompanyInfo getImportAccompanyInfo(int backingId);

        interface IDbReadCallback{
            void onReadResult (List<WorkInfo> localWorkLst);

            void onSearchResult (List<WorkInfo> searchResultLst);

            /**
             * Delivers one WorkInfo rather than a list; the view side has the matching
             * onReceivedAddWorkInfo.
             */
            void onAddWorkInfoOnlyUI (WorkInfo workInfo);
        }
    }
}
