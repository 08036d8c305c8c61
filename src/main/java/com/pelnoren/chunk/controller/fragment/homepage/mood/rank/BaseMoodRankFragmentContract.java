/*
 * Sets out the MVP contract for the mood rank page. The view passes clicks, region changes and
 * refresh requests to the presenter. The presenter asks the model for the list and reports back
 * through onReceivedMoodRankSuccess or onReceivedMoodRankFail. The model answers through whichever
 * IDataCallback has been set. Scroll positions travel both ways: the view hands a
 * ViewModelListPositionCache to the presenter's cachePosition and gets one back in
 * onReceivedScrollToPosition.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.mood.rank.MoodRankBannerChildEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankHomeEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankListEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;

import java.util.List;

interface BaseMoodRankFragmentContract {
    abstract class IPresenter extends MVPFrameContract.IPresenter<BaseMoodRankFragmentContract.IView, BaseMoodRankFragmentContract.IModel> {

        public abstract void openMoodDetailPage(MoodRankListEntity moodRankListEntity);

        /**
         * The fragment passes from as 0 or 1 and requestTypeId as 0.
         */
        public abstract void requestMoodRankList(int from, int requestTypeId);

        public abstract void changeMoodRankRegion(MoodRankRegionEntity moodRankRegionEntity);

        public abstract void showMoodRankDesc();

        public abstract void onOpenBanner(MoodRankBannerChildEntity moodRankBannerChildEntity);

        public abstract void toTopAndRefresh(boolean hasReQuestData);

        public abstract void cachePosition(ViewModelListPositionCache valuePos);
    }

    interface IView extends MVPFrameContract.IView<Fragment> {
        void onReceivedMoodRankSuccess(List<Object> data, String type);

        void onReceivedMoodRankFail(int errorCode, String error);

        void onReceivedRegionChanged(MoodRankRegionEntity moodRankRegionEntity);

        void onReceivedScrollToPosition(ViewModelListPositionCache valuePos);

        /**
         * Called with no arguments; the view builds the position cache itself and hands it to the
         * presenter's cachePosition.
         */
        void cachePosition();
    }

    interface IModel extends MVPFrameContract.IModel {

        void setDataCallback(IDataCallback dataCallback);

        /**
         * requestTimeMills comes back unchanged in both callbacks, so a response can be matched to
         * the request that produced it.
         */
        void requestMoodRankList(Context context, int from, String type, String region, long requestTimeMills);

        interface IDataCallback {
            void onReceivedMoodRankSuccess(MoodRankHomeEntity moodRankHomeEntity, int from, long requestTimeMills);

            void onReceivedMoodRankFail(int errorCode, String error, long requestTimeMills);
        }
    }
}
