/*
 * MVP contract for a restricted song list. The presenter drives restricted-data loading,
 * collecting, preview playback, navigation, room mic actions and VIP opening. The view receives
 * list data, item-change notices, loading state and room outcomes. The model loads restricted data
 * by address and page and reports through an IModelCallback that must be registered with
 * setCallback.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanyRestrictEntity;
import com.pelnoren.chunk.model.accompany.AccompanySingersInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

public interface AccompanyRestrictContract {

    /**
     * Description: the instance of P layer
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void requestRestrictData();

        public abstract void collectAccompany(final AccompanyInfo info);

        public abstract void cancelCollectedAccompany(AccompanyInfo info);

        public abstract void playOrPauseOriginal(AccompanyInfo item);

        public abstract void toAccompanyDetail(AccompanyInfo item);

        public abstract void toEnterSingerDetail(AccompanySingersInfo singersInfo);

        public abstract void onRoomAccompanyClick(AccompanyInfo info, MicDuetParamEntity paramEntity);

        public abstract AccompanyOperateEnum onProvideOperate();

        /**
         * Package-private, unlike its siblings, so only presenters in this package can implement
         * it.
         */
        abstract RoomConfig.RoomRestrictMode onProvideRoomRestrict();

        /**
         * Paired with setReplaceSong: it supplies the queued song being replaced, if one was set.
         */
        public abstract MicQueueUserEntity onProvideReplaceSong();

        public abstract void setReplaceSong(MicQueueUserEntity singBean);

        public abstract void onOpenVip(int vipType);

        public abstract void onStopPlayback();
    }

    /**
     * Description: the instance of V layer
     */
    interface IView extends MVPFrameContract.IView<Fragment> {

        void onReceiveRestrictDataSuccess(AccompanyRestrictEntity entity);

        void onReceiveRestrictDataFail(int errorCode, String msg);

        void onReceiveCollectedAccompanyIdsSuccess();

        /**
         * Two ways to refresh one row: by beat id alone, or by the full AccompanyInfo.
         */
        void onReceiveNotifyItemChangedById(int beatId);

        void onReceiveNotifyItemChanged(AccompanyInfo info);

        void onReceiveShowAccompanyDefaultHint();

        void showLoading(boolean show);

        void onRefreshData();

        void onReceivePlayStartOrPause(int beatId, boolean play);

        /**
         * Takes a HintAction, so the presenter decides what the warning does.
         */
        void onReceivedShowRoomRestrictWarning(HintAction hintAction);

        void onNotifySongMicSuccess(String songName, boolean fromMyself, boolean dueting);

        void onNotifyReplaceSongSuccess(MicQueueUserEntity singBean, boolean fromMyself);
    }

    /**
     * Description: the instance of M layer
     */
    interface IModel extends MVPFrameContract.IModel {

        /**
         * page is passed along with address for each load. Results come back through the callback
         * registered with setCallback, not as a return value.
         */
        void requestRestrictData(Context context, String address, int page);

        interface IModelCallback {

            void onRequestRestrictDataSuccess(AccompanyRestrictEntity data);

            void onRequestRestrictDataFail(int errorCode, String msg);
        }

        /**
         * Needs to be called before requestRestrictData for results to reach the presenter.
         */
        void setCallback(IModelCallback iModelCallback);
    }
}
