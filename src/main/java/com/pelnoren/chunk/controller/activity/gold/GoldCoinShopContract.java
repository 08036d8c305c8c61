/*
 * Sets out the MVP contract for the gold shop screen. The view renders product lists per
 * ProductType, tips, four reward steps, the gold total and a progress level; the model performs
 * shop list, reward claim and product detail requests, each given a Context; and the presenter
 * sits between them. Model results are not returned but delivered to the IModelDataCallback set
 * through setModelDataCallback, which the activity fills with its presenter.
 */
package com.pelnoren.chunk.controller.activity.gold;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity;
import com.pelnoren.chunk.model.gold.GoldShopPageInfo;
import com.pelnoren.chunk.model.user.dress.BaseInfo;

import java.util.ArrayList;

/**
 * 金币商城契约类
 */
public interface GoldCoinShopContract {

    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        //刷新返回的数据
        void onReceivedShopRefreshSetList(ProductType productTypeValue,ArrayList<GoldCoinProductsEntity> awardsEntities);

        //获取更多列表数据返回
        void onReceivedShopRefreshAddList(ProductType productTypeValue,ArrayList<GoldCoinProductsEntity> awardsEntities);

        //接收提示文案
        void onReceivedTips(String msg);

        /**
         * Hides the reward area; the numbered variants below bind steps one to four with an entity
         * and the total gold consumed.
         */
        void onReceivedAwards();

        void onReceivedAwards1(GoldCoinAwardsEntity awardsEntity, int consumedGold);

        void onReceivedAwards2(GoldCoinAwardsEntity awardsEntity, int consumedGold);

        void onReceivedAwards3(GoldCoinAwardsEntity awardsEntity, int consumedGold);

        void onReceivedAwards4(GoldCoinAwardsEntity awardsEntity, int consumedGold);

        void onReceivedShopListFailed(int code, String msg,ProductType productType);

        /**
         * The activity treats the first argument as the page number that failed.
         */
        void onReceivedLoadMoreShopListFailed(int code, String msg,ProductType productType);

        void onRefreshGold(long gold);

        /**
         * Level for the progress bar's ClipDrawable, on the drawable scale of 0 to 10000.
         */
        void setLevel(int level);

        void goneButtonView();

        void visibleButtonView();

        /**
         * Lets the presenter read the item count and type of the page on screen.
         */
        GoldShopPageInfo getCurrentPageInfo();

    }

    interface IModel extends MVPFrameContract.IModel {

        /**
         * Receives every result listed in IModelDataCallback; the activity sets it as soon as it
         * creates the model.
         */
        void setModelDataCallback(IModelDataCallback mModelDataCallback);

        /**
         * 商品列表信息
         */
        void requestShopList(Context mContext, ProductType productType, String source, int nextPage, boolean refresh);

        void requestRefreshShopListBottom(Context mContext, ProductType productType, String source);

        /**
         * 获取奖励
         */
        void requestGet(Context mContext, GoldCoinAwardsEntity entity);

        void requestProductDetail(Context mContext, int productId);
    }

    /**
     * An abstract class rather than an interface because it extends the base presenter class.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {

        public abstract void requestShopList(ProductType productType, int nextPage);

        public abstract void requestGoldDressDetails(GoldCoinProductsEntity info);

        public abstract ProductType getDefaultProductType();

        public abstract  void requestGet(GoldCoinAwardsEntity entity);

    }

    interface IModelDataCallback {

        void onReceivedDetailSuccess(GoldCoinProductDetailEntity infoItem);

        void requestGetSuccess(int total, GoldCoinAwardsEntity entity, int consumedGold);

        /**
         * One shop list response carries both the product page and the remaining reward steps,
         * total and consumed gold.
         */
        void onReceivedShopListSuccess(ProductType productType, ArrayList<GoldCoinProductsEntity> currentShopInfo, ArrayList<GoldCoinAwardsEntity> awardsSurplus, int total, int nextPage, String msg, int consumedGold);

        void requestGetFirstTimeSuccess(BaseInfo currentBaseInfo, GoldCoinAwardsEntity entity, DressEffectInfo infoItem, int total, int consumedGold);

        void onReceivedRefreshShopListBottomSuccess(ArrayList<GoldCoinAwardsEntity> awardsSurplus, int total, int consumedGold, String sourcePage);

        void onReceivedShopListFailed(ProductType productType,int code,String s);

        void onReceivedLoadMoreShopListFailed(ProductType productType,int code,String s,int tag);

        void requestGetFailed(int code,String msg);

        void onReceivedDetailFailed(int code, String s);
    }


}
