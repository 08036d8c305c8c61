/*
 * Defines the MVP contract for the mood rank screen. The model builds the tab list, reports it
 * through IDataCallback and holds the current region. The presenter tracks the selected page and
 * region and drives the view. The view rebuilds its tabs and pages and passes refresh and region
 * updates on to the child pages.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankTabEntity;

import java.util.List;

interface MoodRankFragmentContract {
    interface IModel extends MVPFrameContract.IModel {
        void requestMoodRankTabList(Context context);

        void setDataCallback(IDataCallback dataCallback);

        boolean checkLocationPermission(Context context);

        void saveMoodRankRegionEntity(MoodRankRegionEntity moodRankRegionEntity);

        MoodRankRegionEntity provideMoodRankRegionEntity();

        interface IDataCallback {
            /**
             * MoodRankFragmentModel calls this synchronously at the end of requestMoodRankTabList.
             */
            void onReceivedMoodRankTabList(List<MoodRankTabEntity> requestMoodRankTabList);
        }


    }

    interface IView extends MVPFrameContract.IView<Fragment>, HomeRedirection {
        /**
         * selectPage is the pager position to show once the list is applied.
         */
        void onReceivedMoodRankTabList(List<MoodRankTabEntity> requestMoodRankTabList, int selectPage);

        void resetMoodRankTabMenu();

        void onReceivedReRequestData(int position);

        /**
         * clear is passed unchanged to the region page's requestRegionData.
         */
        void onReceivedRegionChanged(MoodRankRegionEntity moodRankRegionEntity, boolean clear);

        void toTopAndRefresh(int position);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void setSelectPage(int position);

        public abstract void toTopAndRefresh();

        public abstract void openRegionPopup(View regionMenuTargetView);

        /**
         * MoodRankFragment passes false for isToTop when the change comes from inside the region
         * page.
         */
        public abstract void changeRegion(MoodRankRegionEntity moodRankRegionEntity, boolean isToTop);

        public abstract void clearData();
    }


}
