/*
 * Defines the three roles of the gold coin recharge screen. The model fetches product information
 * and reports it to one subscriber attached through subscribe. The presenter turns user actions
 * into requests. The view receives results as onReceived callbacks for products, failures, fashion
 * rewards, banner playback and listener registration.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.goldcoin

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo
import com.pelnoren.chunk.model.user.shop.GoldCoinBannerEntity
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity

interface RechargeGoldCoinContract {

    interface IModel : MVPFrameContract.IModel {
        /**
         * The returned Subscription is the handle for detaching the subscriber; results arrive
         * only through the Subscriber callbacks.
         */
        fun subscribe(subscriber: Subscriber): Subscription

        /**
         * isRestarted is handed back unchanged on failure so the receiver can tell which kind of
         * request failed.
         */
        fun requestKBeanProductInformation(context: Context, isRestarted: Boolean)

        interface Subscriber {
            fun onRequestGoldCoinProductInformationSucceed(productInformation: GoldCoinEntity.PackagedEntity)
            // errMsg may be null; errno is passed through as received.
            fun onRequestGoldCoinProductInformationFailed(errno: Int, errMsg: String?, isRestarted: Boolean)
        }
    }

    /**
     * Each callback reports one finished outcome, and the view only renders it.
     */
    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedRequestGoldCoinProductInformationSucceed(
                symbol: String,
                products: List<GoldCoinEntity>?,
                myCardEnabled: Boolean,
                empty: Boolean
        )
        fun onReceivedRequestGoldCoinProductInformationFailed()
        /**
         * The three lists and banners may each be null; hasGoldNumber decides whether the host is
         * told the coin balance changed.
         */
        fun onReceivedFashionRewardInformation(
                nextFashionRewardNeedRecharge: Int,
                nextFashionRewards: List<SimpleDressItemInfo>?,
                notReceivedFashionRewards: List<SimpleDressItemInfo>?,
                banners: List<GoldCoinBannerEntity>?,
                hasGoldNumber: Boolean
        )
        fun onReceivedPlayBannerInstructions()
        fun onReceivedRegisterListener()
        fun onReceivedUnRegisterListener()
    }

    /**
     * Every method here is an action started from the view, mostly from adapter clicks.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestGoldCoinProducts(isRestarted: Boolean)
        abstract fun openMyCardPage()
        abstract fun openFashionRewardPage()
        abstract fun openGamesBerryPage()
        abstract fun buyGoldCoin(product: GoldCoinEntity)
    }
}
