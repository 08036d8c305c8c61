/*
 * Declares the model-view-presenter contract for the song home screen: an abstract presenter tied
 * to IView and IModel through MVPFrameContract.IPresenter, a model interface and a view interface.
 * Most presenter methods have a model counterpart of the same name that adds an Activity or
 * Context argument, and the view supplies an Activity through onProvideActivity. The model returns
 * results in two ways. Some come through a callback object passed into a single call, as with
 * requestPreviewRoom or provideMicSequenceCurrentCount. Others come through an IDataCallback
 * handed over with setIDataCallback, which covers page switches, paging, refresh, tags and the
 * floating window. The onReceived methods carry room events from presenter down to model.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.adapter.home.RoomBaseSubscriber;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IOnClickEnterRoomCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IPageHolderDataBindCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRequestRoomEntityCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.IRoomCurrentRestrictModeCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.call.MicSequenceCurrentCountCallback;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeBannerChildEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeResponseEntity;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.SongRoomHomeEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;

import java.util.ArrayList;

public interface SongHomeFragmentContract {

    /**
     * Presenter side of the contract. It is an abstract class rather than an interface because it
     * extends the framework's generic presenter base class, typed here to this screen's IView and
     * IModel.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        /**
         * Takes only a page number. The model version also needs the RoomTagsEntity of the tab
         * being paged, so the presenter has to look that entity up before delegating.
         */
        public abstract boolean provideRequestPagingData(int page);

        public abstract void provideRoomCurrentRestrictMode(IRoomCurrentRestrictModeCallback callback);

        public abstract void onPracticeSingClick();

        public abstract void onSingerDuelClick();

        public abstract void onFlashDuetRoomClick();

        public abstract void onClickMore();

        public abstract void onClickBanner(SongHomeBannerChildEntity entity);

        public abstract void onConnectIMGroupSucceed();

        public abstract void pageRequestData();

        /**
         * currentItem is the pager index of the tab. The model's pagePullDownRefresh takes only
         * the entity and the callback, so the index stays on the presenter side.
         */
        public abstract void pagePullDownRefresh(RoomTagsEntity currentPageEntity, int currentItem, IPageHolderDataBindCallback callback);

        /**
         * The model's enterRoom has a different shape: a Context, a redirection string and an
         * EnterRoomUtils.IEnterRoomListener. The presenter therefore has to supply that listener
         * itself besides the IOnClickEnterRoomCallback given here.
         */
        public abstract void enterRoom(SongHomeRecEntity entity, IOnClickEnterRoomCallback requestRoomEntityCallback);

        /**
         * Only this presenter version carries currentItem. The model lookup uses just memberId and
         * answers through the IRequestRoomEntityCallback.
         */
        public abstract void requestPreviewRoom(int currentItem, String memberId, IRequestRoomEntityCallback callback);

        /**
         * Takes the same tab entity, index and bind callback as pagePullDownRefresh.
         */
        public abstract void pageRetryRequestData(RoomTagsEntity currentPageEntity, int currentItem, IPageHolderDataBindCallback callback);

        public abstract void provideMicSequenceCurrentCount(MicSequenceCurrentCountCallback callback);

        public abstract void onGrabRoomClick();

        public abstract void joinGroup();

        public abstract void toTopAndRefresh();

        /**
         * The model counterpart is bindRoomModel, which adds an Activity. unBindRoomModel is the
         * matching teardown on both sides.
         */
        public abstract void onBindRoomMode(SongRoomHomeEntity entity, RoomBaseSubscriber roomModeObserver);

        /**
         * The message arrives as raw identifiers and an unparsed JSON string. The model version
         * adds an Activity.
         */
        public abstract void onReceivedMicSequencePrior(String formId, String openId, String dataJson);

        public abstract void onReceivedMicSequenceRemoved(String formId, String openId, String dataJson);

        public abstract void onReceivedNoneNextSinger(LastTaskEntity lastTaskEntity, StreamConfigEntity streamConfigEntity);

        public abstract void onReceivedNextSingerPreparing(LastTaskEntity lastTaskEntity, int micSequenceCount, StreamConfigEntity streamConfigEntity);

        public abstract void onReceivedUserLeaveVoiceSeats();

        public abstract void onReceivedRoomStreamConfigChanged(StreamConfigEntity streamConfigEntity);

        public abstract void onReceivedRoomSingModeChanged(BaseUserEntity baseUserEntity, long changeTimestamp, RoomConfig.SingModeEnum singModeEnum);

        public abstract void onReceivedBanMicModeChanged(BaseUserEntity baseUserEntity, long changeTimestamp, RoomConfig.BanMicModeEnum banMicModeEnum);

        public abstract void unBindRoomModel();

        public abstract void onReceivedUserIntoVoiceSeats(int micSequenceCurrentCount, StreamConfigEntity streamConfigEntity);

        public abstract void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(int rewardTime, String nickname, int rewardType, long rewardId, int rewardNum, long consumeNum);

        public abstract void suspensionClick(String currentTaskId, int currentPosition);

        public abstract void suspensionCloseClick();
    }

    /**
     * Model side of the contract. Results come back either through the callback arguments of a
     * single call or through the IDataCallback set with setIDataCallback.
     */
    interface IModel extends MVPFrameContract.IModel {
        /**
         * Unlike the presenter method, this takes the RoomTagsEntity of the tab being paged.
         */
        boolean provideRequestPagingData(Activity activity, int page, RoomTagsEntity roomTagsEntity);

        void provideRoomCurrentRestrictMode(Activity activity, IRoomCurrentRestrictModeCallback callback);

        boolean requestBannerClicked(Activity activity, SongHomeBannerChildEntity entity);

        boolean pageRequestData(Activity activity);

        boolean requestDuetData(Activity activity, int page, RoomTagsEntity roomTagsEntity);

        boolean requestFamilyData(Activity activity, int page, RoomTagsEntity roomTagsEntity);

        void requestPreviewRoom(Activity activity, String memberId, IRequestRoomEntityCallback callback);

        void hotPullDownRefresh(Activity activity, RoomTagsEntity currentPageEntity, IPageHolderDataBindCallback callback);

        void provideMicSequenceCurrentCount(Activity activity, MicSequenceCurrentCountCallback callback);

        void joinGroup();

        /**
         * hotItemRedirection has no matching argument in the presenter's enterRoom, so the
         * presenter has to choose its value.
         */
        void enterRoom(Context context, SongHomeRecEntity entity, String hotItemRedirection, EnterRoomUtils.IEnterRoomListener enterRoomListener);

        void onConnectIMGroupSucceed();

        void pagePullDownRefresh(Activity activity, RoomTagsEntity currentPageEntity, IPageHolderDataBindCallback callback);

        void bindRoomModel(Activity activity, SongRoomHomeEntity entity, RoomBaseSubscriber roomModeObserver);

        void unBindRoomModel();

        void onReceivedMicSequencePrior(Activity activity, String formId, String openId, String dataJson);

        /**
         * This openId overload sits beside the no-argument unBindRoomModel. The presenter contract
         * exposes only the no-argument form.
         */
        void unBindRoomModel(String openId);

        void onReceivedMicSequenceRemoved(Activity activity, String formId, String openId, String dataJson);

        void onReceivedNoneNextSinger(Activity activity, LastTaskEntity lastTaskEntity, StreamConfigEntity streamConfigEntity);

        /**
         * Like onReceivedUserLeaveVoiceSeats, onReceivedRoomStreamConfigChanged and
         * onReceivedUserIntoVoiceSeats, this event method takes no Activity, unlike its
         * neighbours.
         */
        void onReceivedNextSingerPreparing(LastTaskEntity lastTaskEntity, int micSequenceCount, StreamConfigEntity streamConfigEntity);

        void onReceivedUserLeaveVoiceSeats();

        void onReceivedRoomStreamConfigChanged(StreamConfigEntity streamConfigEntity);

        void onReceivedRoomSingModeChanged(Activity activity, BaseUserEntity baseUserEntity, long changeTimestamp, RoomConfig.SingModeEnum singModeEnum);

        void onReceivedBanMicModeChanged(Activity activity, BaseUserEntity baseUserEntity, long changeTimestamp, RoomConfig.BanMicModeEnum banMicModeEnum);

        void onReceivedUserIntoVoiceSeats(int micSequenceCurrentCount, StreamConfigEntity streamConfigEntity);

        void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(Activity activity, int rewardTime, String nickname, int rewardType, long rewardId, int rewardNum, long consumeNum);

        /**
         * 请求悬浮窗
         *
         * @param activity
         */
        void onRequestSuspendedWindow(Activity activity);

        /**
         * 关闭悬浮窗操作
         *
         * @param activity
         */
        void suspensionCloseClick(Activity activity);

        /**
         * Receives the same task id and position as the presenter's suspensionClick, plus an
         * Activity.
         */
        void suspensionClick(Activity activity, String currentTaskId, int currentPosition);

        /**
         * Takes a Context and a song id. No presenter method in this contract corresponds to it by
         * name.
         */
        void reportHistoryAccompanySingTimes(Context context, String song_id);

        /**
         * Hands the model the IDataCallback through which the results declared below are reported.
         */
        void setIDataCallback(IDataCallback mCallback);

        /**
         * These results are not tied to a callback passed into a single call. They cover page
         * switches, paging, pull-down refresh, the tag list and the floating-window request.
         */
        interface IDataCallback {
            /**
             * 切换到下一页面的请求回调
             *
             * @param responseEntity
             */
            void onPageRequestDataSucceed(SongHomeResponseEntity responseEntity);

            /**
             * 切换的页面请求失败
             */
            void onPageRequestDataFailed();

            /**
             * 提供分页记载更多数据
             *
             * @param lastRoomsInfo
             * @param currentPage
             * @param currentPageEntity
             */
            void provideRequestPagingDataSucceed(ArrayList<Object> lastRoomsInfo, final int currentPage, RoomTagsEntity currentPageEntity);

            /**
             * A paging failure carries the page that failed, a message, a numeric code and the tab
             * entity, so the receiver can tell which tab's paging failed.
             */
            void provideRequestPagingDataFailed(final int currentPage, String message, int code, RoomTagsEntity currentPageEntity);

            /**
             * Refresh success returns the tab entity with its new item list. The items are plain
             * Objects, matching the mixed-type list that SongHolderHomeAdapter renders.
             */
            void pagePullDownRefreshSucceed(RoomTagsEntity currentPageEntity, ArrayList<Object> entities);

            /**
             * Has the same signature as IView.provideRequestTagSuccess, so tag results can be
             * forwarded to the view unchanged.
             */
            void provideRequestTagSuccess(ArrayList<RoomTagsEntity> entities);

            /**
             * 悬浮窗收据回调成功
             *
             * @param suspensionInfo
             */
            void onRequestSuspendedWindowSuccess(SuspensionInfo suspensionInfo);

        }
    }

    /**
     * View side of the contract, parameterised on Fragment and also implementing HomeRedirection.
     */
    interface IView extends MVPFrameContract.IView<Fragment>, HomeRedirection {

        void provideRequestTagSuccess(ArrayList<RoomTagsEntity> entities);

        void checkPageLoadingState();

        /**
         * Supplies the Activity that most model methods take as their first argument.
         */
        Activity onProvideActivity();

        /**
         * getCurrentItem and setCurrentItem read and move the pager index that the presenter
         * receives as currentItem.
         */
        int getCurrentItem();

        void setCurrentItem(int currentItem);

        /**
         * Tells the pager that only the item at currentItem changed.
         */
        void onViewPage2NotifyItemChanged(int currentItem);

        void onReceivedStateRetry();

        /**
         * 请求悬浮窗失败
         */
        void onRequestSuspendedWindowFailed();

        /**
         * 展示悬浮窗口
         *
         * @param suspensionInfo
         */
        void onRequestSuspendedWindowSuccess(SuspensionInfo suspensionInfo);

        /**
         * 设置刷新控件的可用状态
         *
         * @param swipeable
         */
        void onReceivedLoadingSwipeable(boolean swipeable);

        /**
         * 显示loading
         */
        void onReceivedShowLoading();

        /**
         * 隐藏loading
         */
        void onReceivedHideLoading();
    }
}
