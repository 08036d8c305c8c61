/*
 * Contract tying the region screen's view, presenter and model together. The view receives the
 * page mode, the selectable regions and selection changes, and the presenter handles completion,
 * region changes and back presses. The model stores the selection and the perfect-info data, and
 * reports request outcomes and selection changes through a Binder attached with bind. bind returns
 * a Subscription that is used to detach that Binder.
 */
package com.pelnoren.chunk.controller.activity.users.me.region;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;

import java.util.List;

interface RegionModifyContract {
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * 当获取到页面模式
         *
         * @param isPerfectInfoMode {@see RegionModifyActivity#openForPerfectInfo(android.app.Activity, LoginInfo, int)}
         */
        public void onReceivedPageMode(boolean isPerfectInfoMode);

        public void onReceivedCanSelectRegionCodes(List<RegionCodesEntity> mCanSelectRegionCodes);

        /**
         * In RegionModifyActivity a null selection here is ignored.
         */
        public void onReceivedSelectingCodeChanged(RegionCodesEntity selectingBreControl);
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract void complete();

        //修改地理区域
        public abstract void changeRegion(RegionCodesEntity entity);

        public abstract void handleBackPressed();
    }

    interface IModel extends MVPFrameContract.IModel {
        /**
         * Receives model results; in RegionModifyModel each call is made only while a binder is
         * attached.
         */
        interface Binder {
            public void onRequestPerfectInfoSucceed(LoginInfo mPerfectInfo);

            public void onRequestPerfectInfoFailed(int errorCode, String s);

            public void onRequestUpdateRegionCodeSucceed(RegionCodesEntity updatedRegionCode);

            public void onRequestUpdateRegionCodeFailed(int errorCode, String s);

            public void onSelectedRegionCodeChanged(RegionCodesEntity selectedRegionCode);
        }

        /**
         * 将需要完善的个人信息(可以从中获取必要信息)存储
         */
        public void savePerfectInfo(LoginInfo perfectInfo);

        /**
         * In RegionModifyModel this replaces any earlier binder and immediately reports the
         * current selection to the new one.
         */
        public Subscription bind(Binder binder);

        public List<RegionCodesEntity> provideCanSelectRegionCodes();

        public RegionCodesEntity provideSelectedRegionCode();

        /**
         * In RegionModifyModel this returns true only when the selection moved to a different
         * entry of the selectable list.
         */
        public boolean changeSelectedRegionCode(RegionCodesEntity selectedRegionCode);

        /**
         * 请求提交完善个人信息，前置条件是 {@link #provideSelectedRegionCode()}不能返回null
         */
        public void requestPerfectInfo(Context context);

        /**
         * 请求修改地理区域
         */
        public void requestUpdateRegionCode(Context context);

        /**
         * 通知服务器地理区域修改页面已自动打开
         */
        public void notifyServerAreaModifyAutoOpened(Context context);
    }
}
