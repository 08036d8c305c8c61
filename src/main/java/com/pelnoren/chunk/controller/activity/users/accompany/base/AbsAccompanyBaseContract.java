/*
 * Defines the MVP contract for accompaniment lists: a model that performs collect, cancel-collect,
 * song-request and replace-song calls and reports back through IModelCallback, presenters that
 * react to those results, and views that refresh rows. Activity and fragment presenters share the
 * base presenter and differ only in how they reach the host FragmentActivity, which presenter code
 * needs for navigation. The home-fragment presenter adds a re-request timer and turns model
 * results into view notifications or a jump to the room screen.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.base;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.party.R;

public interface AbsAccompanyBaseContract {
    interface IModel extends MVPFrameContract.IModel {

        void requestAccompanyInfo(FragmentActivity activity, String from, AccompanyInfo info);

        void reMicQueue(Context context, AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity);

        void onCollectAccompany(Context context, int requestType, int collectType, String userIds, String deviceType);

        void onCancelCollectAccompany(Context context, AccompanyInfo info);

        void onReplaceSong(Context context, MicQueueUserEntity operateQueueUser, AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity);

        /**
         * Model requests report their outcomes to the callback registered here.
         */
        void setCallback(IModelCallback callback);

        interface IModelCallback {
            void onCollectAccompanySuccess(int collectType);

            void onCollectAccompanyFail(int code, String message);

            void onCancelCollectAccompanySuccess(AccompanyInfo info);

            boolean onRequestSongMicFail(int code, String message);

            void onRequestSongMicSuccess(boolean isFirstSing, RoomConfig.RoomSingCountMode singCountMode, AccompanyInfo accompanyInfo,MicDuetParamEntity paramEntity);

            void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity responseData, MicQueueUserEntity operateQueueUser, AccompanyInfo accompanyInfo);

            void onRequestReplaceSongFail(int code, String message);
        }
    }

    abstract class IPresenter<T, V extends IView<T>, M extends IModel> extends MVPFrameContract.IPresenter<V, M> {
        public abstract void stopPlayBack();

        public abstract void onCollectAccompany(AccompanyInfo info, int collectType, String userIds);

        public abstract void onCollectAccompany(AccompanyInfo info, int collectType, String userIds, String deviceType);

        public abstract void openVip(int isYearVip);

        public abstract void onRequestAccompanyInfo(AccompanyInfo accompanyInfo);

        public abstract void onMoodRecord(AccompanyInfo data);

        public abstract void onAddHostMusic(AccompanyInfo info);

        public abstract void onRoomAccompanyClick(AccompanyInfo accompanyItem,MicDuetParamEntity paramEntity);

        public abstract void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo);

        public abstract void toAccompanyDetail(AccompanyInfo accompanyInfo);

        public abstract void onRoomRestrictAddSong(AccompanyInfo accompanyInfo);

        public abstract void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo);

        public abstract void playOrPauseOriginal(AccompanyInfo accompanyInfo);

        //提供fragment调用的activity资源
        protected abstract FragmentActivity onProvideViewInstance();

        public abstract void setReplaceSong(MicQueueUserEntity micQueueUserEntity);
    }

    /**
     * Activity-hosted presenter: the view is the host, so its instance is returned directly; final
     * stops subclasses from changing how the host is found.
     */
    abstract class IPresenterActivity<V extends IViewActivity, M extends IModel> extends AbsAccompanyBasePresenter<FragmentActivity, V, M> {

        @Override
        public final FragmentActivity onProvideViewInstance() {
            return mView.onProvideViewInstance();
        }
    }

    abstract class IPresenterFragment<V extends IViewFragment, M extends IModel> extends AbsAccompanyBasePresenter<Fragment, V, M> {

        @Override
        public final FragmentActivity onProvideViewInstance() {
            // Fragment.getActivity returns null while the fragment is detached, which is why
            // callers check the result for null before using it.
            final Fragment fragment = mView.onProvideViewInstance();
            return fragment.getActivity();
        }
    }

    /**
     * 首页 fragment 使用的 presenter 层，处理收藏、点歌和换歌结果
     *
     * @param <V>
     * @param <M>
     */
    abstract class IPresenterHomeFragment<V extends IViewFragment, M extends IModel> extends IPresenterFragment<V, M> {

        /**
         * Server-side time of the last data request; -1 means none is recorded and disables the
         * re-request check. Volatile, so a value set on one thread is seen on another.
         */
        private volatile long lastRequestDataTime = -1L;

        public void setLastRequestDataTime(long lastRequestDataTime) {
            this.lastRequestDataTime = lastRequestDataTime;
        }

        /**
         * Only the record-music list expires. Example: a last request at 1000 with server time
         * 2800 gives 1800, so data is re-requested; at 2799 it is not. A stored value at or below
         * zero never triggers a re-request.
         */
        public boolean isNeedReRequestData() {
            if (getOperateEnum() == AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC && lastRequestDataTime > 0L) {
                return (TimeFormat.getServerTimeByLocal() - lastRequestDataTime) >= 1800L;
            }
            return false;
        }

        /**
         * Decides duet mode from the live room's configuration manager.
         */
        private boolean isDuetRoom() {
            // With no active room, the mode defaults to Sing, so this returns false.
            final RoomManager roomManager = RoomManager.currentNullableInstance();
            RoomConfig.RoomPlayMode roomPlayMode = RoomConfig.RoomPlayMode.Sing;
            if (roomManager != null) {
                roomPlayMode = roomManager.getConfigurationManager().providePlayMode();
            }
            return roomPlayMode == RoomConfig.RoomPlayMode.Duet;
        }

        @Override
        public void onCollectAccompanySuccess(int collectType) {
            // The base handler runs first; the view then refreshes its collected list with no
            // specific item, while a cancel passes the removed info.
            super.onCollectAccompanySuccess(collectType);
            mView.onNotifyCollectDataChanged(true, null);
        }

        @Override
        public void onCancelCollectAccompanySuccess(AccompanyInfo info) {
            super.onCancelCollectAccompanySuccess(info);
            mView.onNotifyCollectDataChanged(false, info);
        }

        @Override
        public void onRequestSongMicSuccess(boolean isFirstRequest, RoomConfig.RoomSingCountMode singCountMode, AccompanyInfo info,MicDuetParamEntity paramEntity) {
            final FragmentActivity activity = onProvideViewInstance();
            // Nothing happens when the host is gone or finishing, or when the app is in the
            // background, so no screen is opened from the background.
            if (activity == null || activity.isFinishing()
                    || SystemUtils.isAppBroughtToBackground()) {
                return;
            }
            // The requested row is refreshed before either navigation or the in-place notice.
            mView.notifyItemChangeById(info.getBeatId());
            // A first request or one-song count mode opens the room; otherwise the list reports
            // success in place. Example: beatId 0 with beatType 2 sets isHostMusic true, while
            // beatId 5 sets it false; a null paramEntity counts as not duet.
            if (isFirstRequest || singCountMode == RoomConfig.RoomSingCountMode.ONE) {
                RoomActivity2.startActivityByAccompany(activity);
            } else {
                boolean isDuet=paramEntity!=null&&paramEntity.isDuet();
                mView.onNotifySongMicSuccess(info.getSingerAvatar(), 0 == info.getBeatId() && info.getBeatType() == 2,isDuet);
            }
        }

        @Override
        public void onRequestReplaceSongSuccess(ReplaceMicQueueResponseEntity responseData, MicQueueUserEntity operateQueueUser, AccompanyInfo accompanyInfo) {
            final FragmentActivity activity = onProvideViewInstance();
            final RoomManager roomManager = RoomManager.currentNullableInstance();
            // Requires a live host and a current room, because the mic sequence is edited on the
            // room manager.
            if (activity == null || activity.isFinishing()
                    || roomManager == null) {
                return;
            }
            // A null response is ignored. Otherwise the room's mic order is updated first, and
            // then the toast, the row refresh and the success notice follow, with the returned
            // task and the room's duet state.
            if (responseData != null) {
                roomManager.modifyMicSequenceReplace(responseData, operateQueueUser);
                mView.onReceivedToastNotify(R.string.accompany_replace_song_success);
                mView.notifyItemChangeById(accompanyInfo.getBeatId());
                mView.onNotifyReplaceSongSuccess(responseData.getTask(), isDuetRoom());
            }
        }
    }

    /**
     * Binds the view's host type to FragmentActivity and adds nothing else.
     */
    interface IViewActivity extends IView<FragmentActivity> {

    }

    /**
     * Fragment views also receive the home presenter's collect, song-request and replace
     * notifications.
     */
    interface IViewFragment extends IView<Fragment> {
        void onNotifyCollectDataChanged(boolean isCollectData, AccompanyInfo info);

        /**
         * 通知点歌成功;
         *
         * @param isHostMusic 是否是主持切歌;
         * @param isDuet      是否为对唱;
         */
        void onNotifySongMicSuccess(String userAvatar, boolean isHostMusic, boolean isDuet);

        void onNotifyReplaceSongSuccess(MicQueueUserEntity responseData, boolean isDuetRoom);
    }

    /**
     * T is the host type the view returns from onProvideViewInstance.
     */
    interface IView<T> extends MVPFrameContract.IView<T> {
        void notifyDataChange();

        void notifyItemChangeById(int beatId);

        void onReceivePlayStartOrPause(int currentBeatId, boolean isPlaying);
    }
}
