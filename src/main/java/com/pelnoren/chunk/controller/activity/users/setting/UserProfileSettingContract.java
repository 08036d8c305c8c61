package com.pelnoren.chunk.controller.activity.users.setting;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;

/**
 * Settings screen: the rows open their screens through the presenter; the model asks the server
 * whether the account has a phone bound.
 */
public interface UserProfileSettingContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * The region picker returned a region: resId is its local name.
         */
        void onActivityRequest(int resId);

        /**
         * Asks the view to handle a missing region; a null entity opens the region picker.
         */
        void onViewStarted(boolean isRegister, RegionCodesEntity entity);

        void onViewRestarted();

        void onRequestUserAccountInfoState(AccountManageResponseEntity entity);

        /**
         * The display language was switched; the view rebuilds home in it.
         */
        void onChangeShowLanguage();
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void userAccountManagement();

        public abstract void userPrivacySetting();

        public abstract void userNotify();

        public abstract void userMultiLanguage();

        public abstract void userArea();

        public abstract void openCacheClearActivity();

        public abstract void optimizeClick();

        public abstract void userFeedback();

        public abstract void userAboutUs();

        public abstract void userLogout();
    }

    interface IModel extends MVPFrameContract.IModel {

        interface AccountInfoCallback {
            /**
             * entity is null when the request failed.
             */
            void onRequestUserAccountInfoResult(AccountManageResponseEntity entity);
        }

        void requestUserAccountInfo(Context context, AccountInfoCallback callback);
    }
}
