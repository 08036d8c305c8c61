/*
 * Goods video ad contract: the view and model extend the shared video ad ones, and the presenter
 * adds goods-detail and share actions.
 */
package com.pelnoren.chunk.controller.activity.ad;

interface GoodsVideoAdContract {
    interface IModel extends AbsVideoAdContract.IModel {

    }

    interface IView extends AbsVideoAdContract.IView {
        void onReceivedAdInformation(String videoTitle, String videoDesc, int shareNum, String goodsName, String goodsDesc, int goodsSoldCount, String goodsImageUrl);

        void onReceivedShowGoodsInformation();

        void onReceivedShowVideoInformation();

        void removeSwitchVolume(boolean isOpenVolume);
    }

    abstract class IPresenter extends AbsVideoAdPresenter<IView, IModel> {
        /**
         * switchVolume is redeclared abstract, so every concrete presenter must implement it.
         */
        @Override
        public abstract void switchVolume();

        public abstract void openGoodsDetail();

        public abstract void share();
    }
}
