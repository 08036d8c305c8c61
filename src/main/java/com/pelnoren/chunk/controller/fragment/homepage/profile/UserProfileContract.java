/*
 * Contract for the user profile screen, binding a Fragment-based view, a model and an abstract
 * presenter through MVPFrameContract. The model answers asynchronously through the UserMsgCallBack
 * handed to it by its UserMsgCallBack method, and the results map onto the view's success, error
 * and banner callbacks.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.model.guess.BannerPlayItem;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;

import java.util.ArrayList;

public interface UserProfileContract {

    /**
     * Also extends HomeRedirection, so the profile view can take part in home-page redirection
     * alongside its profile callbacks.
     */
    interface IUserView  extends MVPFrameContract.IView<Fragment>, HomeRedirection {

        void updateUnbindTelephoneRemind();

        void onUserMsgSuccess(UserInformationEntity userInformationEntity);

        void onReceivedOpenDrawer();

        /**
         * Receives account information, not a request failure. UserProfileModel routes the
         * account-info result here.
         */
        void onUserMsgError(AccountManageResponseEntity userInformationEntity);

        void onReverseBannerSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> banner);

        /**
         * The permission flag and region codes are supplied when the view starts.
         */
        void onViewStarted(boolean isReRequestPermission, RegionCodesEntity regionCodesEntity);

        void onReverseRecommendBannerPlay(ArrayList<BannerPlayItem> recommendBannerPlay);

        void onDestory();

        void onReverseBannerFailed();

        void receivedGuestCheckSuccess();

        void receivedGuestCheckFail();

        void onActivityRequest(int requestCode);

        void onReverseBannerBottomSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> banner);

        void onSetArguments(boolean isLayoutEntrySwitch);

        void showUserGuideDialog();
    }

    interface IUserModel extends MVPFrameContract.IModel {
        /**
         * Sets the single receiver for every model result. Results arrive only after this has been
         * called with a non-null callback.
         */
        void UserMsgCallBack(UserMsgCallBack userMsgCallBack);

        void requestUserMsg(Context context);

        void requestBanner(Context context);

        void requestGuestOauthCheck(Context context);

        interface UserMsgCallBack {

            void onSuccessUserMsg(UserInformationEntity userInformationEntity);

            void onErrorUserMsg(AccountManageResponseEntity userInformationEntity);

            void onFailedUserMsg(int errorCode, String errorMsg);

            /**
             * Three lists in order: top banners, bottom banner seats and recommended banner plays,
             * matching the view's separate top, bottom and play callbacks.
             */
            void onReverseBannerSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> roomMoreDialogAdvertisementEntities, ArrayList<RoomMoreDialogAdvertisementEntity> bottom, ArrayList<BannerPlayItem> recommendBannerPlay);

            void onReverseBannerFailed(int errorCode, String errorMsg);

            /**
             * The guest methods carry no data; the view side only learns whether the guest OAuth
             * check succeeded or failed.
             */
            void onReceivedGuestSuccess();

            void onReceivedGuestFail();
        }
    }

    /**
     * Fixes the presenter's view and model types. Each abstract method is a user action the
     * profile view forwards, mostly menu entries, plus the user-message and guest-check requests.
     */
    abstract class IUserPresenter extends MVPFrameContract.IPresenter<IUserView, IUserModel> {
        public abstract void onDrawerClick();

        public abstract void onAccountClick(boolean isAvatar, boolean isName, boolean isBadge);

        public abstract void userVIPCenter();

        public abstract void openHeadWall();

        public abstract void userPhotoAlbum();

        public abstract void userDressUpShow();

        public abstract void userDressCollection();

        public abstract void userDraftBox();

        public abstract void openCpHouse();

        public abstract void userFeedback();

        public abstract void userSetting();

        public abstract void userTask();

        public abstract void userGrade();

        public abstract void userSongRome(FragmentActivity activity);

        public abstract void userBack();

        public abstract void requestUserMsg(Context context);

        public abstract void requestGuestCheckOauth(Context context);

        public abstract void onMyWorkClick();

        public abstract void onYachtClubClick();
    }

}
