/*
 * Declares the interfaces that tie the dress screen's view, presenter and model together. The
 * model reports network results through IModelDataCallback. The view puts item fragments on screen
 * and hands each one an IModelFrCallback. IPresenter adds onReceivedDetail, which the activity's
 * retry action calls.
 */
package com.pelnoren.chunk.controller.activity.gold.dress;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;

public interface GoldDressContract {

    /**
     * Passed by every show method to the fragment it creates; it lets the fragment read a flag and
     * start a purchase with a chosen duration.
     */
    interface IModelFrCallback {
        boolean getNeedHideWish();
        void buyDress(GoldCoinProductDetailEntity entity, int duration);
    }


    /**
     * GoldDressModel calls these from its request callbacks, and only when one is registered. Both
     * info requests report through the detail pair, and both buy requests report through the buy
     * pair.
     */
    interface IModelDataCallback {
        void onReceivedDetailSuccess(GoldCoinProductDetailEntity entity);

        void onReceivedDetailFailed(int errorCode, String errorMessage);

        /**
         * The entity is the one the caller passed to the buy request. For a custom buy, duration
         * is always 0.
         */
        void onReceivedBuySuccess(GoldCoinProductDetailEntity entity, int goldNum, String bpItemId, int duration, int packId, int consumedGold);

        void onReceivedBuyFailed(int errorCode, String errorMessage);
    }

    interface IModel extends MVPFrameContract.IModel {
        void setIModelDataCallback(IModelDataCallback iModelDataCallback);
        /**
         * requestInfo and requestCustomInfo differ only in the endpoint they call.
         */
        void requestInfo(Context context, String productId);
        void requestBuy(Context context, GoldCoinProductDetailEntity info, int duration);
        void requestCustomInfo(Context context, String productId);
        /**
         * Takes no duration, unlike requestBuy.
         */
        void requestCustomBuy(Context context, GoldCoinProductDetailEntity info);
    }

    /**
     * receivedDetailSuccess, receivedDetailFailed and onReceivedDetailEmp only take effect after
     * needShowWifi has run in GoldDressActivity.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void needShowWifi();

        void showCarDecoration(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void showPendant(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void showPanel(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void showSingingEffect(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void showBeginSingEffect(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void showChatBubble(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void showHomeProfileEffect(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void showUnKnownType(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback);

        void receivedDetailSuccess();

        void receivedDetailFailed();

        void onReceivedDetailEmp();
    }

    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void onReceivedDetail();

    }
}
