/*
 * Defines the KBean recharge screen's view, presenter and model roles. The presenter asks the
 * model for product information, and the model reports back through Subscriber callbacks
 * registered with subscribe. The view only receives data and instructions: products and banners,
 * failure, banner playback, and listener registration.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.kbean

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.user.shop.KDEntity
import com.pelnoren.chunk.model.user.shop.KDShopBannerEntity
import com.pelnoren.chunk.model.user.shop.KDShopEntity

interface RechargeKBeanContract {

    interface IView : MVPFrameContract.IView<Fragment> {

        fun onReceivedRequestKBeanProductInformationSucceed(
            symbol: String,
            products: List<KDShopEntity>?,
            myCardEnabled: Boolean,
            banners: List<KDShopBannerEntity>?,
            isKD: Boolean
        )

        fun onReceivedRequestKBeanProductInformationFailed()

        fun onReceivedPlayBannerInstructions()

        fun onReceivedRegisterListener()

        fun onReceivedUnRegisterListener()

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun requestKBeanProducts(isRestarted: Boolean)

        abstract fun buyKBean(product: KDShopEntity)

        abstract fun openMyCardPage()

        abstract fun openGamesBerryPage()
    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * The returned Subscription is the handle the caller keeps in order to stop callbacks
         * later.
         */
        fun subscribe(subscriber: Subscriber): Subscription

        fun requestKBeanProductInformation(context: Context, isRestarted: Boolean)

        interface Subscriber {

            fun onRequestKBeanProductInformationSucceed(info: KDEntity)

            fun onRequestKBeanProductInformationFailed(isRestarted: Boolean)

        }
    }
}
