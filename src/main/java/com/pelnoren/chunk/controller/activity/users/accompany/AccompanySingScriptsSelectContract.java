/*
 * MVP contract for the sing-script selection screen. The presenter starts requests for the first
 * page, for later pages from a start index, and for collecting the beat. The model performs these
 * over the network and reports through IModelCallback. The view renders lists, failures, the beat
 * name, the collect icon and loading.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;

import java.util.List;

public interface AccompanySingScriptsSelectContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        void onRequestOpenActivity(Intent intent);

        void onRequestOpenActivityWithTransition(Intent intent, int requestCode, int enterAnimType);

        void showTopView(String beatName);

        void showMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> scripts);

        void showMoodQuickSingScriptsFail(int errorCode, String message);

        void showMoodBombSingScriptsSucceed(List<NotationEntity> scripts);

        void showMoodBombSingScriptsFail(int errorCode, String message);

        void receiveCollectStatus(boolean isCollected);

        void showLoading();
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        /**
         * The activity hands this value to its list adapter when building it.
         */
        public abstract int onProvideType();

        public abstract void handleBackPressed();

        public abstract void onMoodScriptsClicked(Object item);

        public abstract void requestScripts();

        public abstract void requestScriptsMore(int startIndex);

        public abstract void onCollectAccompany();
    }

    interface IModel extends MVPFrameContract.IModel {

        /**
         * The model holds one callback; a later call replaces it.
         */
        void setCallback(IModelCallback callback);

        /**
         * startIndex is sent as the offset query parameter, and the reply is delivered through the
         * matching Succeed or Failed callback.
         */
        void requestMoodQuickSingScripts(Context context, int beatId, int startIndex);

        void requestMoodBombSingScripts(Context context, int beatId, int startIndex);

        void requestAccompanyCollectedIds(Context context);

        void onCollectAccompany(Context context, int beatId, String beatName);

        interface IModelCallback {

            void onRequestMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> scripts);

            void onRequestMoodQuickSingScriptsFailed(int errorCode, String message);

            void onRequestMoodBombSingScriptsSucceed(List<NotationEntity> scripts);

            void onRequestMoodBombSingScriptsFailed(int errorCode, String message);

            /**
             * Signals only that the collected ids were loaded; no data is passed.
             */
            void onRequestAccompanyCollectSucceed();

            /**
             * Carries the beat id that was passed to onCollectAccompany.
             */
            void onCollectSuccess(int beatId);

            void onCollectFail(int errorCode, String message);
        }

    }

}
