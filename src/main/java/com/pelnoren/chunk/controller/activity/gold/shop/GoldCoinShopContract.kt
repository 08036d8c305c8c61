/*
 * Defines the view, presenter and model roles of the gold coin shop screen and the calls passed
 * between them. The view asks the presenter for product pages, product details and gift claims.
 * The presenter forwards these to the model, which reports back through IModelCallback, and the
 * presenter then pushes the results to the view. The presenter registers itself as the model's
 * callback through setModelDataCallback before it starts requesting.
 */
package com.pelnoren.chunk.controller.activity.gold.shop

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinClassifyEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinPackEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity

class GoldCoinShopContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onRefreshGold(goldCoinNum: Long)

        /**
         * Receives only the pack, for loads made to refresh the pack rather than a product page;
         * pack may be null.
         */
        fun onReceivePackEntity(pack: GoldCoinPackEntity?)


        /**
         * offset and classifyId echo the values the request was made with, not values read from
         * the response.
         */
        fun onReceivedShopListSuccess(
            offset: Int,
            classifyId: Int,
            classifies: List<GoldCoinClassifyEntity>?,
            products: List<GoldCoinProductsEntity>?,
            pack: GoldCoinPackEntity?
        )

        /**
         * Only the classification id reaches the view; the error code and message stop at the
         * presenter.
         */
        fun onReceivedShopListFailed(classifyId: Int)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onReceiveRequestGoodsList(classifyId: Int, offset: Int)
        abstract fun requestGoldDressDetails(entity: GoldCoinProductsEntity)
        abstract fun requestReceiveGoldGift(entity: GoldCoinAwardsEntity)

    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * The defaults load the first page of all classifications: classifyId -1 and offset 0 add
         * no query parameters, and isRefreshPack false routes the result to the page path.
         */
        fun requestGoldCoinShopData(
            context: Context,
            source: String,
            classifyId: Int = -1, offset: Int = 0,
            isRefreshPack: Boolean = false
        )

        fun requestReceiveGift(
            context: Context,
            awardId: Int,
            coinAwardsEntity: GoldCoinAwardsEntity
        )

        fun requestProductDetail(context: Context, productId: Int)

        interface IModelCallback {
            fun onReceivedShopListSuccess(
                offset: Int,
                classifyId: Int,
                classifies: List<GoldCoinClassifyEntity>?,
                products: List<GoldCoinProductsEntity>?,
                pack: GoldCoinPackEntity?,
                isRefreshPack: Boolean
            )

            fun onReceivedShopListFailed(
                classifyId: Int,
                errno: Int,
                errMsg: String?
            )


            fun onReceivedGiftSuccess(
                kdNum: Int,
                coinAwardsEntity: GoldCoinAwardsEntity,
                exchangeKdNum: Int
            )

            fun onReceivedGiftFailed(errno: Int, errMsg: String?)


            fun onReceivedDetailSuccess(entity: GoldCoinProductDetailEntity)

            fun onReceivedDetailFailed(errno: Int, errMsg: String?)


        }

        fun setModelDataCallback(callback: IModelCallback)
    }
}
