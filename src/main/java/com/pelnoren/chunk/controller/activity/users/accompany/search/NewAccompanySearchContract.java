/*
 * Declares the three roles of the song-accompaniment search screen in an MVP split: a view that
 * shows history, per-tab results, playback state and navigation, a model that runs searches and
 * keeps local history, and an abstract presenter between them. The model answers asynchronously
 * through an IModelCallback registered with setCallback, passing the search kind as a string. The
 * view instead exposes a separate success and failure method for each kind, so the presenter side
 * has to map one onto the other.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.search;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchEntity;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;

import java.util.List;

public interface NewAccompanySearchContract {

    /**
     * Bound to a FragmentActivity through the type argument of MVPFrameContract.IView.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void addAccompanySearchHistory(AccompanySearchEntity entity);
        
        void clearAccompanySearchHistory();

        void showAccompanySearchHistory(List<AccompanySearchEntity> result);

        void notifyKeyChange();

        void showSearchResult();

        /**
         * keyword is the term that was searched, and sourceKeyword travels alongside it; the shown
         * model echoes both from the request to its success callback.
         */
        void showAllSearchSuccess(String keyword, String sourceKeyword, AccompanySearchResultEntity result);
        
        /**
         * In the shown model, code and message originate as the failed request's state and failure
         * text.
         */
        void showAllSearchFail(int code, String message);

        void showSongSearchSuccess(String keyword, String sourceKeyword, AccompanySearchResultEntity result);

        void showSongSearchFail(int code, String message);

        void showSingerSearchSuccess(String keyword, String sourceKeyword, AccompanySearchResultEntity result);

        void showSingerSearchFail(int code, String message);

        boolean checkEnableRequest();
        
        void onReceivedCollectData();

        void showLoading(boolean loading);

        int onProvideTabIndex();

        void notifyItemChanged(int position);

        void onReceivePlayStartOrPause(int tabIndex, int position, boolean forceUpdate);

        void onReceiveInitViewPager(AccompanyOperateEnum operateEnum, MicQueueUserEntity currentUserEntity);

        void onRequestOpenActivity(Intent intent);

        void onRequestOpenActivityWithTransition(Intent intent, int in, int out);
    }

    /**
     * Searches return nothing directly: each result or failure arrives later through the callback
     * given to setCallback. In the shown implementation, any outcome that arrives before
     * setCallback is called is lost.
     */
    interface IModel extends MVPFrameContract.IModel {

        void requestSearchAll(Context context, String keyword, String sourceKeyword, int source);
        
        void requestSearchSong(Context context, String keyword, String sourceKeyword, int source);

        /**
         * offset selects a later page; in the shown model, the non-More variant is the same
         * request with offset 0.
         */
        void requestSearchSongMore(Context context, String keyword, String sourceKeyword, int source, int offset);

        void requestSearchSinger(Context context, String keyword, String sourceKeyword, int source);

        void requestSearchSingerMore(Context context, String keyword, String sourceKeyword, int source, int offset);

        void saveSearchHistory(String key);

        void clearSearchHistory();

        /**
         * Delivers its list through onQueryLocalHistoryResult rather than a return value.
         */
        void querySearchHistory();
        
        interface IModelCallback {
            /**
             * searchType is the SearchConfig.SearchType string the request was made with, one of
             * all, beat or singer in the shown model.
             */
            void onRequestSearchSucceed(String keyword, String sourceKeyword, String searchType, AccompanySearchResultEntity result);

            void onRequestSearchFailed(String searchType, int code, String message);

            /**
             * Called with an entity built from the key and its new timestamp, whether the key was
             * new or already present.
             */
            void onSaveSearchHistoryResult(AccompanySearchEntity entity);
            
            void onQueryLocalHistoryResult(List<AccompanySearchEntity> result);
        }

        void setCallback(IModelCallback callback);

    }

    /**
     * An abstract class because MVPFrameContract.IPresenter is a class; its type arguments tie a
     * concrete presenter to this screen's IView and IModel.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void querySearchHistory();
        
        public abstract void clearCurrentSearch();
        
        public abstract void switchPage(int newPage);

        public abstract void clearSearchHistory();

        public abstract void requestSearch(int source);

        public abstract void requestSearch(int searchType, String defaultKeyWord);

        public abstract void requestSearchMore(int source, int page);


        public abstract void playOrPauseOriginal(AccompanyInfo model);

        public abstract void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity);

        public abstract void stopPlay(int fragmentIndex);

        public abstract void enterRoom(SketchyRoomEntity sketchyRoomEntity);

        public abstract void onCollectAccompany(AccompanyInfo accompanyInfo);

        public abstract void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo);



        public abstract void handleBackPressed();

        public abstract void enterSingerDetail(AccompanySingersInfo info);

        public abstract void toOpenVipPanel(int fragmentIndex);

        public abstract void toMoodRecord(AccompanyInfo model);

        public abstract void toImportAccompany();

        public abstract void toAccompanyFeedBackWithParams();

        public abstract void toAccompanyDetail(AccompanyInfo model);
    }
}
