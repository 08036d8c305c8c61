/*
 * Fetches the gold coin product list and passes the outcome to the one subscriber currently held.
 * subscribe replaces that subscriber and returns a CallbackSubscription, which reports itself
 * unsubscribed once another subscriber takes its place. Each request builds its own GoldCoinModel,
 * and its callbacks read mSubscriber only when they fire, so results go to whoever is subscribed
 * by then, or nowhere.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.goldcoin

import android.content.Context

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity
import com.pelnoren.chunk.model.user.shop.GoldCoinModel

import java.lang.ref.WeakReference

class RechargeGoldCoinModel : RechargeGoldCoinContract.IModel {

    /**
     * Holds one subscriber at a time; a later subscribe replaces it without notice.
     */
    private var mSubscriber: RechargeGoldCoinContract.IModel.Subscriber? = null

    override fun subscribe(subscriber: RechargeGoldCoinContract.IModel.Subscriber): Subscription {
        mSubscriber = subscriber
        return CallbackSubscription(this, subscriber)
    }

    override fun requestKBeanProductInformation(context: Context, isRestarted: Boolean) {
        // A new GoldCoinModel is made for every request, and nothing here keeps it.
        val goldCoinModel = GoldCoinModel(context)
        goldCoinModel.getProductListSilent(isRestarted, object : GoldCoinModel.IProductList {
            override fun onSuccess(packagedEntity: GoldCoinEntity.PackagedEntity) {
                // mSubscriber is read when the callback runs, so a subscriber that unsubscribed in
                // the meantime gets nothing.
                mSubscriber?.onRequestGoldCoinProductInformationSucceed(packagedEntity)
            }

            override fun onError(errno: Int, errMsg: String?) {
                mSubscriber?.onRequestGoldCoinProductInformationFailed(errno, errMsg, isRestarted)
            }
        })
    }

    /**
     * Holds weak references, so it keeps neither the model nor the subscriber alive.
     */
    private class CallbackSubscription(m: RechargeGoldCoinModel, s: RechargeGoldCoinContract.IModel.Subscriber) : Subscription {
        private val mModelReference: WeakReference<RechargeGoldCoinModel>
        private val mSubscriberReference: WeakReference<RechargeGoldCoinContract.IModel.Subscriber>

        init {
            mModelReference = WeakReference(m)
            mSubscriberReference = WeakReference(s)
        }

        override fun isUnsubscribed(): Boolean {
            val model = mModelReference.get()
            val subscriber = mSubscriberReference.get()
            // Subscribe A, then subscribe B: A's subscription now returns true because
            // model.mSubscriber is B.
            return !(model != null && subscriber != null && model.mSubscriber == subscriber)
        }

        override fun unsubscribe() {
            val model = mModelReference.get()
            val subscriber = mSubscriberReference.get()
            // The model is cleared only if this subscription's subscriber is still current, so
            // unsubscribing a replaced one leaves the newer subscriber attached.
            if (model != null && subscriber != null && model.mSubscriber == subscriber) {
                model.mSubscriber = null
            }
            // Both references are cleared whatever the outcome, so isUnsubscribed returns true
            // from then on.
            mModelReference.clear()
            mSubscriberReference.clear()
        }
    }
}
