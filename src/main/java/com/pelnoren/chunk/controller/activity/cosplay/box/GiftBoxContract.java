/*
 * Defines the MVP contract for the gift box screen. The view shows the box list, draw results and
 * recharge or VIP prompts, and the model issues the list, draw and skip requests. The abstract
 * presenter links the two. The model reports back only through the IModelCallback registered with
 * setCallback, and the presenter turns those results into calls on the view.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxListInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxLotteryInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxesInfo;

/**
 * 礼盒主界面
 */
public interface GiftBoxContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {

        /**
         * isFinish tells the view whether to close the current screen after starting the new one.
         */
        void onRequestOpenActivity( Intent intent, boolean isFinish);

        /**
         * Returns whether the activity was actually started; the presenter uses false to allow
         * drawing again at once.
         */
        boolean onRequestOpenActivityForResultWithTransition( Intent intent, int requestCode, int enterAnim, int exitAnim);

        void onRequestOpenActivityForResult( Intent intent, int requestCode);

        void onIViewResumed();

        void release();

        void onReceivedGiftBoxInfo( GiftBoxListInfo info);

        void onReceivedGiftBoxInfoFiled( int code, String msg);

        // 处理抽奖结果
        void onReceivedGiftBoxLotteryInfo( GiftBoxLotteryInfo lotteryInfo);

        // 跳转充值
        void onReceivedOpenRechargePanel();

        // 充值成功
        void onReceivedRechargeGold();

        void onReceivedIntent(Intent intent);

        /**
         * Id of the box the screen currently shows; the presenter compares it with the box a draw
         * was made on.
         */
        int provideBoxId();

        void buyVipSuccess();
    }

    interface IModel extends MVPFrameContract.IModel {

        void requestGiftBoxList( Context context);

        /**
         * times is the number of draws and isFree an int flag, where the presenter treats 1 as a
         * free draw.
         */
        void requestGiftBoxLottery( Context context, int boxId, int times, int isFree);

        //跳过动画
        void requestGiftBoxLotterySkip( Context context, int ifSkip);

        void setCallback(IModelCallback callback);

        interface IModelCallback{

            void onRequestGiftBoxListSucceed( GiftBoxListInfo listInfo);
            void onRequestGiftBoxListFailed( int code, String msg);

            /**
             * Carries back the draw count and box id the request was made with, alongside the
             * parsed result.
             */
            void onRequestGiftBoxLotterySucceed(int lotteryTime, int boxId, GiftBoxLotteryInfo lotteryInfo);
            void onRequestGiftBoxLotteryFailed( int code, String msg);

            void onRequestGiftBoxLotterySkipSucceed();
            void onRequestGiftBoxLotterySkipFailed( int code, String msg);
        }
    }

    /**
     * Presenter base bound to the view and model types above; the concrete presenter also serves
     * as the model callback.
     */
    abstract class IPresenter<V extends IView, M extends IModel> extends MVPFrameContract.IPresenter<V, M>{


        public abstract void requestGiftBox();

        /**
         * 抽奖
         * @param boxId 对应的礼盒id
         * @param goldPrice 花费金币数
         * @param lotteryTime 抽奖次数
         * @param isFree 是否为免费机会
         */
        public abstract void onGiftBoxLottery( int boxId, long goldPrice, int lotteryTime, int isFree);

        //打开礼盒
        public abstract void requestGiftBoxDetail( GiftBoxesInfo giftBoxesInfo);

        public abstract void onRequestOpenRechargeActivity();

        //礼盒是否已在抽奖状态
        public abstract boolean isLotteryOperation();

        //处理返回键
        public abstract void handleBackPressed();

        //购买vip
        public abstract void openBuyVipPanel();
    }
}
