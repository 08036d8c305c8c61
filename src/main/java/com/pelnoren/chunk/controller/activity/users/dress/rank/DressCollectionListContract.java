/*
 * Declares the MVP roles for the dress collection list page: the view receives loading, empty,
 * failure, top-three, paged-list, self-rank and footer updates; the model loads data for a type
 * and user id and hands results to a DressCollectionListCallBack instead of returning them; the
 * abstract presenter links the two and exposes the type and user id it works with.
 */
package com.pelnoren.chunk.controller.activity.users.dress.rank;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.dress.DressCollectionListInfo;
import com.pelnoren.chunk.model.user.dress.DressCollectionListUserEntity;

import java.util.List;

class DressCollectionListContract {

    interface IDressCollectionListView extends MVPFrameContract.IView<Fragment> {

        void showLoading(boolean show);

        void dressCollectionListSuccess();

        void onDressCollectionListInfoEmp();

        //判断用户是否处于未登录状态
        void provideCurrentState();

        void setUserSelf(boolean isSelf, boolean isLoggedIn, int rank, BaseUserConfig user, int position);
        //展示第一名用户信息
        void dressCollectionListSuccess1(DressCollectionListUserEntity userEntity);
        //展示第二名用户信息
        void dressCollectionListSuccess2(DressCollectionListUserEntity userEntity);
        //展示第三名用户信息
        void dressCollectionListSuccess3(DressCollectionListUserEntity userEntity);

        void onDressCollectionListFiled(int statusCode, String error);

        void addFooter(boolean hasMore);

        void setDressCollectionListUserDataSuccess(List<DressCollectionListUserEntity> listUserList, int page);

        void goneSelfRank();

        void setBorderColor(int color);
    }

    interface IDressCollectionListModel extends MVPFrameContract.IModel {

        interface DressCollectionListCallBack {

            void dressCollectionListSuccess(DressCollectionListInfo dressCollectionListInfo);

            /**
             * Failure path carries a status code and message, matching the shape of the view's
             * onDressCollectionListFiled.
             */
            void dressCollectionListFiled(int statusCode, String error);

        }

        void requestData(Context context, int mType, String mUserId);

        void dressCollectionListCallBack(DressCollectionListCallBack dressCollectionListCallBack);
    }

    /**
     * requestData takes no arguments here, so a presenter subclass must hold the type and user id
     * itself, the values reported by getType and getUserId.
     */
    abstract static class IDressCollectionListPresenter extends MVPFrameContract.IPresenter<IDressCollectionListView, IDressCollectionListModel> {

        public abstract void requestData();

        public abstract int getType();

        public abstract String getUserId();

        public abstract void clickPortrait(int type, @NonNull BaseUserEntity userEntity);
    }
}
